/*
 * Runs Android backup and restore for the engine's SQLite data, as two separate entities. Backup
 * builds the files-table bytes under key BACKUP and the transaction bytes under key BACKUP2 using
 * DbBackup, then writes the current time into newState. Restore happens only when the files table
 * is empty. It reads each entity, sends it to the matching DbBackup restore by key, and also
 * writes a timestamp into newState. Any exception is passed to Error.processException, so despite
 * the throws clauses none reaches the framework.
 */
package com.norrivik.engine;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackupAgent extends android.app.backup.BackupAgent {
	/**
	 * Entity keys must match between onBackup and onRestore, since restore dispatches on them by
	 * string equality.
	 */
	private static final String BACKUP = "BACKUP";
	private static final String BACKUP_TRANSACTIONS = "BACKUP2";

	public BackupAgent() {
		android.util.Log.d("engine", "BackupAgent()");
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
	                     ParcelFileDescriptor newState) throws IOException {
		// oldState is never read, so every backup run writes both entities in full.
		try {

			android.util.Log.d("engine", "BackupAgent-store");

			DatabaseHelper dbh = DatabaseHelper.getHelper(this);

			backupFiles(data, dbh);
			backupTransactions(data, dbh);

			// The new state is just one long, the wall-clock time of this run; nothing in the
			// shown code reads it back.
			FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
			DataOutputStream out = new DataOutputStream(outstream);
			long modified = System.currentTimeMillis();
			out.writeLong(modified);
			out.close();
			outstream.close();
		} catch (Exception ex) {
			Error.processException(ex);
		}
	}

	/**
	 * A null data argument skips the framework output and only builds and returns the bytes, so
	 * callers can reuse the serialization.
	 */
	static byte[] backupFiles(BackupDataOutput data, DatabaseHelper dbh) throws IOException {
		byte[] buffer = DbBackup.backupFiles(dbh);
		int len = buffer.length;

		if (data != null) {
			data.writeEntityHeader(BACKUP, len);
			data.writeEntityData(buffer, len);
		}

		return buffer;
	}

	static byte[] backupTransactions(BackupDataOutput data, DatabaseHelper dbh) throws IOException {
		byte[] buffer = DbBackup.backupTransactions(dbh);
		int len = buffer.length;

		if (data != null) {
			data.writeEntityHeader(BACKUP_TRANSACTIONS, len);
			data.writeEntityData(buffer, len);
		}

		return buffer;
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
	                      ParcelFileDescriptor newState) throws IOException {
		try {
			android.util.Log.d("engine", "BackupAgent-restore " + newState.toString());

			DatabaseHelper dbh = DatabaseHelper.getHelper(this);

			// Restore refuses to overwrite local data: any row in the files table aborts the whole
			// restore. Passing false keeps the check from first moving files from disk into the
			// table.
			if (dbh.getFilesList(false).size() > 0)
				return;

			while (data.readNextHeader()) {
				String key = data.getKey();
				int dataSize = data.getDataSize();

				android.util.Log.d("engine", "BackupAgent-restore(" + key + ") " + dataSize);

				// Unknown keys are ignored: their data is skipped, as every entity must be consumed.
				if (BACKUP.equals(key)) {
					restoreFiles(data, dbh, dataSize);
				} else if (BACKUP_TRANSACTIONS.equals(key)) {
					restoreTransactions(data, dbh, dataSize);
				} else {
					data.skipEntityData();
				}
			}

			FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
			DataOutputStream out = new DataOutputStream(outstream);
			long modified = System.currentTimeMillis();
			out.writeLong(modified);
			out.close();
			outstream.close();
		} catch (Exception e) {
			Error.processException(e);
		}
	}


	private void restoreFiles(BackupDataInput data, DatabaseHelper dbh, int dataSize) throws IOException {
		// The buffer is sized from the entity's reported size, so the whole entity is read in one
		// call.
		byte[] dataBuf = new byte[dataSize];
		data.readEntityData(dataBuf, 0, dataSize);

		DbBackup.restoreFiles(dbh, dataBuf);
	}


	private void restoreTransactions(BackupDataInput data, DatabaseHelper dbh, int dataSize) throws IOException {
		byte[] dataBuf = new byte[dataSize];
		data.readEntityData(dataBuf, 0, dataSize);

		DbBackup.restoreTransactions(dbh, dataBuf);
	}

}
