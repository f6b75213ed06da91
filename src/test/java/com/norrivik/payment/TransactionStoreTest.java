/*
 * Tests DatabaseHelper's transaction store. A saved transaction is read back whole and can be
 * filtered by a predicate. Its stored bytes do not contain its name in plain text. It survives a
 * backup through BackupAgent and a restore into an emptied database, and can be deleted once. Rows
 * that do not decode as a transaction are skipped when reading. The transaction helper here is
 * also used by PurchaseProcessedTest.
 */
package com.norrivik.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import com.norrivik.engine.BackupAgent;
import com.norrivik.engine.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionStoreTest {
    private Application app;
    private DatabaseHelper dbh;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dbh = TestSupport.freshDb(app);
    }

    /**
     * Builds an Amazon transaction with a fixed customData of "request-7"; time and processingTime
     * keep whatever defaults PaymentTransaction gives them.
     */
    static PaymentTransaction transaction(String name, int quantity) {
        PaymentTransaction t = new PaymentTransaction();
        t.paymentId = name;
        t.paymentSystem = "amazon";
        t.quantity = quantity;
        t.customData = "request-7";
        return t;
    }

    /**
     * Each call opens a new empty temp file, so every backup or restore starts with no earlier
     * state.
     */
    private ParcelFileDescriptor state() throws Exception {
        return ParcelFileDescriptor.open(File.createTempFile("state", null),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    @Test
    public void transactionIsKeptEncryptedAndCarriedThroughBackupAndRestore() throws Exception {
        PaymentTransaction t = transaction("coins_small", 2);
        long id = dbh.saveTransaction(t);
        // saveTransaction also writes the new row id back into the object it saved.
        assertEquals(id, t.internalId);

        Cursor c = dbh.getReadableDatabase().rawQuery("select content from tmp", null);
        c.moveToFirst();
        // ISO-8859-1 maps every byte to one char, so any blob decodes and a plainly stored name
        // would show up in the text.
        assertFalse(new String(c.getBlob(0), "ISO-8859-1").contains("coins_small"));
        c.close();

        PaymentTransaction back = dbh.getTransaction(id);
        assertEquals("coins_small", back.paymentId);
        assertEquals(2, back.quantity);
        assertEquals("request-7", back.customData);
        // The predicate receives a plain Object, hence the cast; quantity 2 matches the single row
        // and 3 matches none.
        assertEquals(1, dbh.getTransactions(o -> ((PaymentTransaction) o).quantity == 2).size());
        assertEquals(0, dbh.getTransactions(o -> ((PaymentTransaction) o).quantity == 3).size());

        BackupAgent agent = BackupAgentController.of(new BackupAgent()).create().get();
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        agent.onBackup(null, out, state());
        // Robolectric's shadow of the output collects the written entities so they can be fed back
        // to onRestore.
        List<BackupDataEntity> entities = ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities();

        // Dropping the database here means the row can only come back through the restored
        // entities.
        dbh = TestSupport.freshDb(app);
        assertEquals(0, dbh.getTransactions().size());
        BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity e : entities)
            in.addEntity(e);
        agent.onRestore(in.build(), 1, state());

        List<PaymentTransaction> restored = dbh.getTransactions();
        assertEquals(1, restored.size());
        assertEquals("coins_small", restored.get(0).paymentId);
        assertEquals(2, restored.get(0).quantity);

        assertTrue(dbh.deleteTransaction(restored.get(0).internalId));
        assertNull(dbh.getTransaction(restored.get(0).internalId));
        // A second delete of the same id finds no row and returns false.
        assertFalse(dbh.deleteTransaction(restored.get(0).internalId));
    }

    @Test
    public void rowsThatAreNoTransactionAreSkipped() throws Exception {
        // Raw bytes that are not a transaction are saved as a row; reading must give null for it
        // and leave it out of the list rather than fail.
        long bad = dbh.saveTransaction(-1, "not a transaction".getBytes("UTF-8"));
        dbh.saveTransaction(transaction("coins_large", 1));
        assertNull(dbh.getTransaction(bad));
        List<PaymentTransaction> all = dbh.getTransactions();
        assertEquals(1, all.size());
        assertEquals("coins_large", all.get(0).paymentId);
    }
}
