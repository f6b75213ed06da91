package com.norrivik.payment;

import com.norrivik.engine.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * A purchase as the game keeps it. time is set when the payment system confirms the purchase,
 * processingTime when the game has processed it (both -1 until then); internalId is the row id in
 * DatabaseHelper's transactions table (-1 until saved).
 */
public class PaymentTransaction {
	private static final int VERSION = 1;

	public String paymentId;
	public String paymentSystem;
	public int quantity;
	public long time = -1;
	public long processingTime = -1;
	public String customData;
	public long internalId = -1;

	public byte[] serialize() {
		try {
			ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bufStream);
			out.writeInt(VERSION);
			writeString(out, paymentId);
			writeString(out, paymentSystem);
			out.writeInt(quantity);
			out.writeLong(time);
			out.writeLong(processingTime);
			writeString(out, customData);
			out.writeLong(internalId);
			out.close();
			return bufStream.toByteArray();
		} catch (IOException e) {
			// A byte array stream does not fail.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns null for bytes that are not a serialized transaction.
	 */
	public static PaymentTransaction deserialize(byte[] data) {
		if (data == null)
			return null;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (in.readInt() != VERSION)
				return null;
			PaymentTransaction t = new PaymentTransaction();
			t.paymentId = readString(in);
			t.paymentSystem = readString(in);
			t.quantity = in.readInt();
			t.time = in.readLong();
			t.processingTime = in.readLong();
			t.customData = readString(in);
			t.internalId = in.readLong();
			if (in.available() != 0)
				return null;
			return t;
		} catch (IOException e) {
			return null;
		}
	}

	public static void dump(List<PaymentTransaction> transactions) {
		Log.d("payment", "transactions: " + transactions.size());
		for (PaymentTransaction t : transactions)
			Log.d("payment", t.toString());
	}

	@Override
	public String toString() {
		return "PaymentTransaction{" + internalId + " " + paymentSystem + ":" + paymentId + " x" + quantity
				+ " time=" + time + " processed=" + processingTime + " data=" + customData + "}";
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null)
			out.writeUTF(s);
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}
}
