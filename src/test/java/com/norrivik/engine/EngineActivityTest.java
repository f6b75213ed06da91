/*
 * Robolectric tests that start EngineActivity through a full setup and check what it does on
 * start, across its lifecycle and through its static calls used by the native game. setUp calls
 * Start.giveDevice and gives each test a fresh database because the helper keeps its first
 * context. Several results land on other threads, so await polls for them, and logged finds the
 * native calls the activity makes by searching the shadow log. The save store matches file names
 * without case, and destroy, the backup agent and restoreAll all move the same saved data.
 */
package com.norrivik.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrivik.expansions.ExpansionsManager;
import com.norrivik.payment.PaymentExpansion;
import com.norrivik.payment.PaymentTransaction;
import com.norrivik.payment.TestSupport;
import com.norrivik.start.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** EngineActivity, the host of the native engine, run from its start. */
@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {

    /**
     * Payload written and read back by the file, backup and mail tests.
     */
    private static final byte[] SAVE = "level=3".getBytes();

    @Before
    public void setUp() throws Exception {
        Start.giveDevice();
        // DatabaseHelper keeps the first context for the process; each test has a new application.
        TestSupport.freshDb(RuntimeEnvironment.getApplication());
    }

    /**
     * setup runs create, start and resume, so the start-up work the tests check has already
     * happened.
     */
    private static EngineActivity start() {
        return Robolectric.buildActivity(EngineActivity.class).setup().get();
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds, then asserts once more so a timeout
     * fails with the condition still false.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++)
            Thread.sleep(20);
        assertTrue(done.call());
    }

    /**
     * True when a log line under the tag equals msg exactly; native calls are checked this way.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.equals(msg))
                return true;
        return false;
    }

    @Test
    public void startAndLifecycle() throws Exception {
        // A stale temp folder with a file in it, so the check below shows start-up deletes the
        // folder with its contents.
        File temp = new File(Environment.getExternalStorageDirectory(), "temp/" + RuntimeEnvironment.getApplication().getPackageName());
        temp.mkdirs();
        new File(temp, "mail.md5").createNewFile();

        ActivityController<EngineActivity> c = Robolectric.buildActivity(EngineActivity.class).setup();
        EngineActivity a = c.get();
        // The content frame's first child is the root layout, holding the text input before the GL
        // surface.
        FrameLayout frame = (FrameLayout) a.findViewById(android.R.id.content);
        FrameLayout root = (FrameLayout) frame.getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof EngineEditText);
        assertTrue(root.getChildAt(1) instanceof EngineGLSurfaceView);
        // The default locale gives en; the zh-rCN test below gets zh-hans.
        assertEquals("en", EngineActivity.getCurrentLanguage());
        assertFalse("temp folder cleared on start", temp.exists());
        assertNotNull(ExpansionsManager.getInstance(a).getExpansion(PaymentExpansion.class));

        // Gives every data source a 1000 ms duration so the shadow player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        EngineActivity.playBGM();
        // Pausing the activity pauses the background music.
        c.pause();
        assertEquals(State.PAUSED, shadowOf(GameSound.getInstance().mMusic).getState());

        // A saved file changes the data, so destroy asks for a backup and stores its time in the
        // activity's preferences.
        EngineActivity.fileSave("profile", SAVE);
        c.stop().destroy();
        assertTrue("backup on destroy", shadowOf(new BackupManager(a)).isDataChanged());
        long backupTime = a.getPreferences(0).getLong("BackupTime", -1);
        assertTrue(backupTime > 0);
        // The next start reads that time back: nothing changed since, so its destroy backs up nothing.
        Robolectric.buildActivity(EngineActivity.class).setup().pause().stop().destroy();
        assertEquals(backupTime, a.getPreferences(0).getLong("BackupTime", -1));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void simplifiedChineseLanguage() {
        start();
        assertEquals("zh-hans", EngineActivity.getCurrentLanguage());
    }

    @Test
    public void saveFiles() throws Exception {
        // Old external save folder with two names that differ only in case, which start-up moves
        // into the store.
        File old = new File("/mnt/sdcard/Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/ToyDefense");
        new File(old, "Prof").mkdirs();
        new File(old, "Dup").mkdirs();
        for (String name : new String[] {"Prof/Save1.DAT", "Dup/A.dat", "Dup/a.dat"})
            try (FileOutputStream out = new FileOutputStream(new File(old, name))) {
                out.write(SAVE);
            }
        try {
            start();
            // The moved file is read back under its lower-cased path.
            assertArrayEquals("moved from the old folder", SAVE, EngineActivity.getFile("prof/save1.dat"));
            assertFalse(new File(old, "Prof").exists());
            // Both Dup names lower-case to the same key, so one moves and the other's insert fails
            // and it stays.
            assertEquals("the file whose insert fails stays", 1, new File(old, "Dup").list().length);
        } finally {
            // Deletes what is left, then each now empty parent up to /mnt, so no old folder
            // remains for later starts.
            for (String name : new String[] {"Dup/A.dat", "Dup/a.dat", "Dup"})
                new File(old, name).delete();
            for (File f = old; !f.getPath().equals("/mnt"); f = f.getParentFile())
                f.delete();
        }

        // Saved in mixed case, found and read under other casings, listed in lower case and
        // deleted through yet another casing.
        EngineActivity.fileSave("Save/Game.DAT", SAVE);
        assertTrue(EngineActivity.isFileExist("save/game.dat"));
        assertArrayEquals(SAVE, EngineActivity.getFile("SAVE/GAME.dat"));
        assertTrue(EngineActivity.getFileList().contains("save/game.dat"));
        EngineActivity.fileDelete("SAVE/game.DAT");
        assertFalse(EngineActivity.isFileExist("save/game.dat"));
        // A missing file reads as null.
        assertNull(EngineActivity.getFile("save/game.dat"));
    }

    @Test
    public void backupAndRestore() throws Exception {
        EngineActivity a = start();
        EngineActivity.fileSave("profile", SAVE);
        // One file and one payment transaction give the backup both kinds of data.
        DatabaseHelper.getHelper(a).saveTransaction(new PaymentTransaction());

        BackupAgent agent = BackupAgentController.of(new BackupAgent()).create().get();
        File state = new File(a.getCacheDir(), "state");
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        // With null old state the agent writes two entities, BACKUP then BACKUP2.
        agent.onBackup(null, out, pfd);
        ShadowBackupDataOutput shadowOut = shadowOf(out);
        assertEquals("BACKUP", shadowOut.getEntities().get(0).key());
        assertEquals("BACKUP2", shadowOut.getEntities().get(1).key());

        // Restore only fills an empty database; an entity of an unknown key is skipped.
        DatabaseHelper dbh = TestSupport.freshDb(a);
        // The unknown key goes first; the recorded entities follow.
        BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder().addEntity(BackupDataEntity.create("BACKUP0", new byte[] { 1, 2, 3 }));
        shadowOut.getEntities().forEach(in::addEntity);
        agent.onRestore(in.build(), 1, pfd);
        assertArrayEquals(SAVE, EngineActivity.getFile("profile"));
        // The empty database now holds the one transaction, and the profile file is back.
        assertEquals(1, dbh.getTransactions().size());

        // restoreAll takes a blob from backupAll: an 8-byte buffer that is not one is rejected,
        // and the real blob replaces the file list and makes the engine reload the profile.
        byte[] all = DbBackup.backupAll(dbh);
        EngineActivity.fileSave("other", SAVE);
        ShadowLog.clear();
        assertFalse(EngineActivity.restoreAll(new byte[8]));
        assertTrue(EngineActivity.restoreAll(all));
        // Only profile remains, so the restore replaced the files and dropped other.
        assertEquals(1, EngineActivity.getFileList().size());
        await(() -> logged("NativeEngine", "nativeReloadProfile()"));

        // Calling runBackup directly also marks the backup data changed.
        EngineActivity.runBackup(null);
        assertTrue(shadowOf(new BackupManager(a)).isDataChanged());
    }

    @Test
    public void musicAndSound() {
        start();
        // Same 1000 ms stub as above so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GameSound sound = GameSound.getInstance();
        EngineActivity.playMusic("music/opening_sound.mp3");
        ShadowMediaPlayer music = shadowOf(sound.mMusic);
        // The asset path maps to the raw resource with the same base name.
        assertEquals(R.raw.opening_sound, music.getSourceResId());
        assertEquals(State.STARTED, music.getState());
        EngineActivity.pauseMusicEvent();
        assertEquals(State.PAUSED, music.getState());
        EngineActivity.resumeMusicEvent();
        assertEquals(State.STARTED, music.getState());
        EngineActivity.setMusicVolume(0.5f);
        assertEquals(0.5f, music.getLeftVolume(), 0f);
        // Stopping releases the player and clears the field.
        EngineActivity.stopMusic();
        assertNull(sound.mMusic);

        // addEffectSound gives the effect just created a variant from the ogg path, mapped to the
        // same raw resource, and playing by name plays it through the SoundPool.
        EngineActivity.createEffectSound("boom");
        EngineActivity.addEffectSound("sfx/opening_sound.ogg");
        EngineActivity.playEffectSound("boom");
        assertTrue(shadowOf(sound.mSoundPool).wasResourcePlayed(R.raw.opening_sound));
        new EffectSound("none").play(); // no variant recorded: plays nothing
    }

    @Test
    public void messagesAndDialogs() throws Exception {
        EngineActivity a = start();
        // showMessageEx posts to the main thread, so the looper is idled before reading the
        // dialog; its title is the app name and its negative button reads Cancel.
        a.showMessageEx("Saved", null, (d, w) -> { }, null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        assertEquals("Tower Defense", shadowOf(dialog).getTitle().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // done and result are static flags set by the dialog's answer; done is cleared first so
        // await waits for this dialog's answer and not an earlier one.
        EngineActivity.done = false;
        EngineActivity.showDialog();
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("About: Tower Defense", text(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Pressing the negative button sets result to true.
        await(() -> EngineActivity.done && EngineActivity.result);

        Dialog about = ShadowDialog.getLatestDialog();
        EngineActivity.showNotice("news");
        await(() -> ShadowDialog.getLatestDialog() != about && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Notice: Tower Defense", text(ShadowDialog.getLatestDialog()));

        // notice shows its text as a toast.
        EngineActivity.notice("x");
        await(() -> "x".equals(ShadowToast.getTextOfLatestToast()));

        Dialog last = ShadowDialog.getLatestDialog();
        // Once finish is called, showMessage builds no dialog, so the latest one stays the notice.
        a.finish();
        a.showMessage("late");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("no dialog once finishing", last, ShadowDialog.getLatestDialog());
    }

    /**
     * A null dialog gives empty text; otherwise its decor view is searched.
     */
    private static String text(Dialog d) {
        return d == null ? "" : findText(d.getWindow().getDecorView());
    }

    /**
     * Depth-first search for the first TextView whose text contains the app name; empty when none
     * does.
     */
    private static String findText(android.view.View v) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains("Tower Defense"))
            return ((TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String s = findText(((android.view.ViewGroup) v).getChildAt(i));
                if (!s.isEmpty())
                    return s;
            }
        return "";
    }

    @Test
    public void supportMail() throws Exception {
        EngineActivity a = start();
        EngineActivity.fileSave("profile", SAVE);
        // sendEmail starts a chooser for a result, with the mail intent inside it.
        EngineActivity.sendEmail("support", 7);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject joins the app name, the topic passed and the version name.
        assertEquals("Tower Defense support 1.0.1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is three blocks, each led by a positive int length, with nothing after
        // them.
        try (DataInputStream in = new DataInputStream(new FileInputStream(attachment.getPath()))) {
            for (int block = 0; block < 3; block++) {
                int len = in.readInt();
                assertTrue(len > 0);
                in.skipBytes(len);
            }
            assertEquals(-1, in.read());
        }

        ShadowLog.clear();
        // A RESULT_OK answer makes the activity report the sent mail to the native side.
        shadowOf(a).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        // The xml's Type (0) replaces the id the game passed.
        await(() -> logged("native", "mail.OnMailSended(2, 0)"));
    }

    @Test
    public void linksAndExit() {
        EngineActivity a = start();
        EngineActivity.openUrl("example.com/help");
        assertEquals("http://example.com/help", shadowOf(a).getNextStartedActivity().getDataString());
        // The offer page URL carries the package name.
        EngineActivity.tapjoyShowOfferPage();
        assertEquals("https://example.com/offers?app=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());

        int[] exitStatus = {-1};
        // Records the status exit asks for and throws, so System.exit cannot end the test JVM;
        // every other permission check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {
            }

            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            EngineActivity.exit();
        } finally {
            // Removed in finally so later tests run without this manager.
            System.setSecurityManager(null);
        }
        // exit finishes the activity and asks for status 0.
        assertTrue(a.isFinishing());
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void ticksAndGlThread() throws Exception {
        EngineActivity a = start();
        int[] ticks = new int[2];
        EngineActivity.ActivityTickListener l = new EngineActivity.ActivityTickListener() {
            @Override public void onBeginTick() {
                ticks[0]++;
            }

            @Override public void onEndTick() {
                ticks[1]++;
            }
        };
        // The same listener added twice is called once per frame, as the counts of 1 and 1 show.
        a.addTickListener(l);
        a.addTickListener(l);
        Renderer renderer = new Renderer();
        // A frame calls begin and end tick on each listener; after removal a frame changes
        // nothing.
        renderer.onDrawFrame(null);
        assertArrayEquals(new int[]{1, 1}, ticks);
        a.removeTickListener(l);
        renderer.onDrawFrame(null);
        assertArrayEquals(new int[]{1, 1}, ticks);

        CountDownLatch ran = new CountDownLatch(1);
        Thread[] thread = new Thread[1];
        // The task runs on the GL surface's thread, named GLThread, not on the test thread.
        a.runOnGLThread(() -> {
            thread[0] = Thread.currentThread();
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(thread[0].getName().startsWith("GLThread"));
    }

    @Test
    public void editionTurnsSdksOff() {
        EngineActivity a = start();
        // No thread named initMl exists after start-up.
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertNotEquals("no SDK start-up timer", "initMl", t.getName());
        // These calls must return without throwing.
        EngineActivity.chartboostShowInterstitial(null);
        EngineActivity.showAmazonGameCircleAchievements();
        EngineActivity.updateAmazonGameCircleLeaderboard("score", 10);
        ShadowLog.clear();
        // With no session, the login call logs the logout callback.
        EngineActivity.facebookLogin();
        assertTrue("with no session a login starts", logged("engine", "SessionStatusCallback OnLogout"));
        // Back goes straight to finishing the activity.
        a.onBackPressed();
        assertTrue("no Chartboost interstitial holds the back key", a.isFinishing());
    }
}
