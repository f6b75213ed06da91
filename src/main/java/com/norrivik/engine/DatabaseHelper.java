/*
 * Provides a single shared SQLite helper for database "fs", which holds two tables. Table "fs"
 * maps a lowercased path to a blob. Table "tmp" holds encrypted serialized payment transactions
 * keyed by SQLite's implicit ROWID. Paths are lowercased on every write and lookup, so "A/B.txt"
 * and "a/b.txt" are the same entry. When the database is created, files found under an
 * external-storage directory are copied into the files table and deleted from disk. Most accessors
 * are synchronized on the single instance; on failure they report to Error.processException and
 * return an empty list, null, false or -1.
 */
package com.norrivik.engine;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrivik.payment.PaymentTransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Pairs a numeric id with a byte payload.
	 */
	public class IdAndObjectPair {
		public int id;
		public byte[] obj;

		public IdAndObjectPair(int id, byte[] obj) {
			this.id = id;
			this.obj = obj;
		}
	}

	private final Context mContext;
	// Database Settings

	private static final String TRANSACTIONS_TABLE_NAME = "tmp";
	/**
	 * One column name used by both tables for the blob payload.
	 */
	private static final String CONTENT = "content";
	/**
	 * The transactions table declares no key, so its implicit rowid serves as each transaction's
	 * internalId.
	 */
	private static final String ROWID = "ROWID";

	private static final String TABLE_NAME = "fs";
	private static final String PATH = "path";
	private static final String DATABASE_NAME = "fs";
	/**
	 * Raising this number triggers onUpgrade, which only ensures the transactions table exists.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Shared for the whole process; it keeps the Context from the first getHelper call.
	 */
	private static DatabaseHelper mInstance;
	private static final String[] PATH_COLUMN = {PATH};
	private static final String[] CONTENT_COLUMN = {CONTENT};
	private static final String[] ROWID_CONTENT_COLUMNS = {DatabaseHelper.ROWID,
			DatabaseHelper.CONTENT};
	private static final String[] ALL_COLUMNS = {PATH, CONTENT};

	/**
	 * Later calls ignore their context argument and return the instance built on the first call.
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context);
		}

		return mInstance;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The primary key on path keeps one row per lowercased path, which saveFile's replace
			// relies on to overwrite. Exceptions are swallowed so an existing table does not abort
			// creation.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + PATH + " TEXT PRIMARY KEY," + CONTENT + " BLOB" + ");");
		} catch (Exception e) {
		}
		try {
			db.execSQL(String.format("CREATE TABLE %s (%s BLOB);", TRANSACTIONS_TABLE_NAME, CONTENT));
		} catch (Exception e) {
		}

		// Uses the database passed in, because calling getWritableDatabase from inside onCreate
		// would re-enter the open in progress.
		moveFilesToDb(db);
	}

	synchronized void moveFilesToDb(SQLiteDatabase db) {
		// File.list returns null when the directory is absent; moveToDb treats that as nothing to
		// move.
		String dir = "/mnt/sdcard/Android/data/" + mContext.getPackageName() + "/ToyDefense/";
		File f = new File(dir);
		String[] lst = f.list();
		moveToDb(db, lst, "", dir);
	}

	public synchronized void moveFilesToDb() {
		SQLiteDatabase db = getWritableDatabase();
		moveFilesToDb(db);
	}

	// Recursively copies files from the given directory into the table and deletes them from disk
	private synchronized void moveToDb(SQLiteDatabase db, String lst[], String path, String start) {
		// path is the relative prefix ending in "/", and start is the fixed root. For example,
		// root entry "a" is a directory, so the method recurses with path "a/"; its file "B.txt"
		// is then stored under "a/b.txt".
		if (lst == null)
			return;
		try {
			for (String fn : lst) {
				String internalPath = path + fn;
				File f = new File(start + internalPath);
				if (f.isFile()) {
					try {
						FileInputStream fin = new FileInputStream(f);

						// The buffer is sized from the file length at this moment, cast to int.
						byte buffer[] = new byte[(int) f.length()];

						fin.read(buffer);
						fin.close();

						String bufStr = new String(buffer, "UTF-8");
						final ContentValues cv = new ContentValues();
						cv.put(PATH, internalPath.toLowerCase());
						cv.put(CONTENT, buffer);
						// insert does not overwrite. If two files map to the same lowercased path,
						// the insert of the second fails, and that file stays on disk.
						if (db.insert(TABLE_NAME, PATH, cv) != -1)
							f.delete();
					} catch (Exception e) {

						// A failure on one file is printed and the loop goes on to the next entry.
						System.out.println(e);
					}
				} else {
					moveToDb(db, f.list(), internalPath + "/", start);
					// Deleting a directory only succeeds once it is empty, so a directory stays if
					// any file in it could not be moved.
					f.delete();
				}
			}
		} catch (Exception e) {
			Error.processException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL(String.format("CREATE TABLE %s (%s BLOB);", TRANSACTIONS_TABLE_NAME, CONTENT));
		} catch (Exception e) {
		}
		Log.w("engine", "Upgrading database from version " + oldVersion + " to " + newVersion);
	}


	/**
	 * Not synchronized itself; the list query and the migration each lock separately. The disk
	 * migration is tried only when the table is empty and the caller asks for it, and then the
	 * list is queried again.
	 */
	public List<String> getFilesList(boolean tryToMoveFilesToDbFiles) {
		List<String> files = internalGetFilesList();

		if (files.size() == 0 && tryToMoveFilesToDbFiles) {
			moveFilesToDb();
			files = internalGetFilesList();
		}

		return files;
	}

	/**
	 * Returns the stored (lowercased) paths, or an empty list on error.
	 */
	private synchronized List<String> internalGetFilesList() {
		List<String> files = new ArrayList<String>();
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();

			c = db.query(TABLE_NAME, PATH_COLUMN, null, null, null, null, null);

			if (c != null)
				while (c.moveToNext()) {
					String fn = c.getString(0);
					files.add(fn);
				}
		} catch (Exception e) {
			Error.processException(e);
		} finally {
			if (c != null)
				c.close();
		}

		return files;
	}

	/**
	 * Lowercases the name before matching. Any error, including a null name, is reported and
	 * yields false.
	 */
	public synchronized boolean isExists(String fileName) {
		Cursor cursor = null;

		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery("select 1 from " + TABLE_NAME + " where " + PATH + "=?",
					new String[]{fileName.toLowerCase()});

			return cursor.getCount() > 0;
		} catch (Exception e) {
			Error.processException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return false;
	}

	/**
	 * Returns the stored blob, or null when no row matches or the query fails.
	 */
	public synchronized byte[] getFile(final String fileName) {
		Cursor c = null;
		try {
			String fn;
			SQLiteDatabase db = getReadableDatabase();
			fn = fileName.toLowerCase();
			c = db.query(TABLE_NAME, CONTENT_COLUMN, PATH + "=?", new String[]{fn}, null, null, null);

			byte[] bs = null;
			if (c != null && c.moveToNext()) {
				bs = c.getBlob(0);
				String str = new String(bs, "UTF-8");
				str.toLowerCase();
			}

			return bs;
		} catch (Exception e) {
			Error.processException(e);
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	/**
	 * Because path is the primary key, replace inserts a new row or overwrites the existing one.
	 */
	public synchronized void saveFile(final String fileName, final byte[] data) {
		try {
			final String fn = fileName.toLowerCase();
			final ContentValues cv = new ContentValues();
			cv.put(PATH, fn);
			cv.put(CONTENT, data);

			String str = new String(data, "UTF-8");

			long ret = this.getWritableDatabase().replace(TABLE_NAME, PATH, cv);
			if (ret == -1) {
				Log.e("engine", "Can't update file:" + fn);
			}
		} catch (Exception e) {
			Error.processException(e);
		}
	}

	public synchronized void fileDelete(final String fn) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(TABLE_NAME, PATH + "=?", new String[]{fn.toLowerCase()});
		} catch (Exception e) {
			Error.processException(e);
		}
	}

	/**
	 * A callback for forEachFile. An IOException it throws is reported and iteration goes on with
	 * the next row.
	 */
	public static interface IDbFileProcessor {
		void process(String fileName, byte[] content) throws IOException;
	}

	/**
	 * A null processor returns at once without querying.
	 */
	public synchronized void forEachFile(IDbFileProcessor iDbFileProcessor) {
		Cursor c = null;
		if (iDbFileProcessor == null) {
			if (c != null)
				c.close();
			return;
		}

		try {
			SQLiteDatabase db = getReadableDatabase();

			c = db.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);

			// Runtime exceptions from the processor are not caught per row: they end the loop
			// through the outer catch.
			if (c != null)
				while (c.moveToNext()) {
					String fn = c.getString(0);
					byte[] content = c.getBlob(1);
					try {
						iDbFileProcessor.process(fn, content);
					} catch (IOException e) {
						Error.processException(e);
					}
				}
		} catch (Exception e) {
			Error.processException(e);
		} finally {
			if (c != null)
				c.close();
		}
		return;
	}

	/**
	 * The returned id is written back into internalId even when it is -1 on failure.
	 */
	public long saveTransaction(long rid, PaymentTransaction transaction) {
		long id = saveTransaction(rid, transaction.serialize());
		transaction.internalId = id;
		return id;
	}

	/**
	 * A negative rid inserts a new row and returns its new rowid. Otherwise replace with an
	 * explicit ROWID overwrites that row, or creates it with that id. The bytes pass through
	 * Cipher.encrypt before storage.
	 */
	public synchronized long saveTransaction(long rid, byte[] transaction) {
		try {
			byte[] encrypted = Cipher.encrypt(transaction);
			try {
				final ContentValues cv = new ContentValues();
				cv.put(CONTENT, encrypted);
				long id;
				SQLiteDatabase db = getWritableDatabase();
				if (rid < 0) {
					id = db.insert(TRANSACTIONS_TABLE_NAME, CONTENT, cv);
					if (id == -1) {
						Log.e("engine", "Can't insert transaction");
					}
					return id;
				} else {
					cv.put(ROWID, rid);

					id = db.replace(TRANSACTIONS_TABLE_NAME, CONTENT, cv);
					if (id == -1) {
						Log.e("engine", "Can't insert transaction");
					}
					return id;
				}
			} catch (Exception e) {
				Error.processException(e);
			}
		} catch (Exception e) {
			Error.processException(e);
		}
		return -1;
	}

	public interface IObjectFilter {
		boolean filter(Object o);
	}

	/**
	 * Each row is decrypted and deserialized. Rows that deserialize to null are skipped, and a
	 * null filter keeps every transaction. An exception partway through ends the loop, and the
	 * rows collected so far are still returned.
	 */
	public synchronized List<PaymentTransaction> getTransactions(IObjectFilter filter) {
		Cursor c = null;
		List<PaymentTransaction> result = new ArrayList<PaymentTransaction>();
		try {
			SQLiteDatabase db = getReadableDatabase();

			c = db.query(TRANSACTIONS_TABLE_NAME, ROWID_CONTENT_COLUMNS, null, null, null, null, null);

			if (c != null) {
				while (c.moveToNext()) {
					int rid = c.getInt(0);
					byte[] content = Cipher.decrypt(c.getBlob(1));
					PaymentTransaction tr = PaymentTransaction.deserialize(content);
					if (tr != null) {
						tr.internalId = rid;
						if (filter == null || filter.filter(tr))
							result.add(tr);
					}
				}
			}
		} catch (Exception e) {
			Error.processException(e);
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}

	/**
	 * Returns null when no row has that id, the content does not deserialize, or the query fails.
	 */
	public synchronized PaymentTransaction getTransaction(long internalId) {
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();

			c = db.query(TRANSACTIONS_TABLE_NAME, ROWID_CONTENT_COLUMNS, DatabaseHelper.ROWID + "=?", new String[]{String.valueOf(internalId)}, null, null, null);

			if (c == null)
				return null;

			if (!c.moveToNext())
				return null;

			{
				int rid = c.getInt(0);
				byte[] content = Cipher.decrypt(c.getBlob(1));
				PaymentTransaction tr = PaymentTransaction.deserialize(content);
				if (tr == null)
					return null;
				tr.internalId = rid;
				return tr;
			}
		} catch (Exception e) {
			Error.processException(e);
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	/**
	 * Reuses tr.internalId as the row id: a negative id inserts a new row, otherwise that row is
	 * overwritten. Restore relies on this.
	 */
	public long saveTransaction(PaymentTransaction tr) {
		return saveTransaction(tr.internalId, tr);
	}

	/**
	 * True only when at least one row was removed.
	 */
	public synchronized boolean deleteTransaction(long internalId) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			int deleted = db.delete(TRANSACTIONS_TABLE_NAME, DatabaseHelper.ROWID + "=?", new String[]{internalId + ""});
			return deleted != 0;
		} catch (Exception e) {
			Error.processException(e);
		}
		return false;
	}

	public List<PaymentTransaction> getTransactions() {
		return getTransactions(null);
	}

	/**
	 * Reads the database file's timestamp; File.lastModified gives 0 when the file does not exist.
	 */
	public long getDbModificationTime() {
		File f = new File(mContext.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME);
		return f.lastModified();
	}

	/**
	 * Clears the files table only; transactions are left alone.
	 */
	public void deleteAllFiles() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(TABLE_NAME, DatabaseHelper.ROWID + "!=-1", new String[0]);
		} catch (Exception e) {
			Error.processException(e);
		}
	}
}
