/*
 * Converts the files table and the transactions table into length-framed byte arrays, and back,
 * using Data streams. A files entry is a writeUTF path, a 4-byte length, then the content bytes. A
 * transaction entry is a 4-byte length, then the serialize() output. backupAll joins both arrays,
 * each with its own length prefix, and restoreAll splits them again. Each restore loop reads
 * entries until reading throws, which marks the end of the buffer.
 */
package com.norrivik.engine;

import com.norrivik.payment.PaymentTransaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class DbBackup {

	protected static final boolean SAVE_FILES_ON_DISK = false;

	/**
	 * For example, one file "a.txt" with 3 bytes gives 2 + 5 + 4 + 3 = 14 bytes. An empty table
	 * gives an empty array.
	 */
	static byte[] backupFiles(DatabaseHelper dbh) {
		ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
		final DataOutputStream outWriter = new DataOutputStream(bufStream);

		// Write errors inside process are caught by forEachFile and not passed back here.
		dbh.forEachFile(new DatabaseHelper.IDbFileProcessor() {
			@Override
			public void process(String fileName, byte[] content) throws IOException {
				outWriter.writeUTF(fileName);
				outWriter.writeInt(content.length);
				outWriter.write(content);

				android.util.Log.d("engine", "Backup-store(" + fileName + ")");
			}
		});

		return bufStream.toByteArray();
	}

	static byte[] backupTransactions(DatabaseHelper dbh) throws IOException {
		ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
		DataOutputStream outWriter = new DataOutputStream(bufStream);

		List<PaymentTransaction> transactions = dbh.getTransactions();
		for (PaymentTransaction tr : transactions) {
			byte[] serializedTr = tr.serialize();
			outWriter.writeInt(serializedTr.length);
			outWriter.write(serializedTr);
		}

		return bufStream.toByteArray();
	}

	// Reads entries until the stream ends
	static void restoreFiles(DatabaseHelper dbh, DataInputStream in) {
		// The table is cleared first, so the restored set replaces local files instead of merging
		// with them. Even an empty input leaves the table empty.
		dbh.deleteAllFiles();

		try {
			while (true) {
				String fileName = in.readUTF();
				int fileSize = in.readInt();

				byte[] buf = new byte[fileSize];
				in.read(buf);

				android.util.Log.d("engine", String.format("Backup-restore('%s', %d)", fileName, fileSize));
				dbh.saveFile(fileName, buf);
			}
		} catch (IOException e) {
		}
	}

	static void restoreFiles(DatabaseHelper dbh, byte[] dataBuf) {
		ByteArrayInputStream baStream = new ByteArrayInputStream(dataBuf);
		DataInputStream in = new DataInputStream(baStream);

		restoreFiles(dbh, in);
	}

	// Reads entries until the stream ends
	static void restoreTransactions(DatabaseHelper dbh, DataInputStream in) {
		// Transactions are not cleared first. Each one is saved through saveTransaction(tr), which
		// keys on its internalId.
		try {
			while (true) {
				int trSize = in.readInt();
				byte[] buf = new byte[trSize];
				in.read(buf);

				PaymentTransaction tr = PaymentTransaction.deserialize(buf);
				dbh.saveTransaction(tr);
			}
		} catch (IOException e) {
		}
	}

	static void restoreTransactions(DatabaseHelper dbh, byte[] dataBuf) {
		ByteArrayInputStream baStream = new ByteArrayInputStream(dataBuf);
		DataInputStream in = new DataInputStream(baStream);

		restoreTransactions(dbh, in);
	}

	/**
	 * Layout: a 4-byte files length, the files bytes, a 4-byte transactions length, then the
	 * transactions bytes. An empty database gives 8 bytes, two zero ints. Returns null on
	 * IOException.
	 */
	static byte[] backupAll(DatabaseHelper dbh) {
		ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bufStream);

		try {
			byte[] buf = backupFiles(dbh);
			storeBytes(out, buf);

			buf = backupTransactions(dbh);
			storeBytes(out, buf);

			return bufStream.toByteArray();
		} catch (IOException e) {
			Error.processException(e);
		} finally {
			try {
				out.close();
				bufStream.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static boolean restoreAll(DatabaseHelper dbh, byte[] data) {
		// Inputs shorter than 9 bytes are refused, so the 8-byte result of an empty database is
		// never restored.
		if (data.length < 9)
			return false;

		try {
			ByteArrayInputStream baStream = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(baStream);

			int sz = in.readInt();
			byte[] buf = new byte[sz];
			in.read(buf);
			restoreFiles(dbh, buf);

			sz = in.readInt();
			buf = new byte[sz];
			in.read(buf);
			restoreTransactions(dbh, buf);

			return true;
		} catch (Exception e) {
			Error.processException(e);
		}
		return false;
	}

	private static void storeBytes(DataOutputStream out, byte[] buf) throws IOException {
		out.writeInt(buf.length);
		// An empty buffer writes only its zero length.
		if (buf.length > 0)
			out.write(buf);
	}
}
