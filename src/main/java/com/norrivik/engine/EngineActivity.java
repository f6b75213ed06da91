/*
 * Hosts the game's OpenGL surface and acts as the bridge that native engine code calls for
 * storage, analytics, ads, social login, Amazon GameCircle, mail, promo codes, payments and sound.
 * onCreate stores the activity in the static instance, reads preferences and resources, optionally
 * starts the third-party SDKs, then init() builds the view tree of edit text, GL surface and a
 * hidden wait overlay. Most static entry points reach the activity through getInstance(), so they
 * need onCreate to have run first. Results go back to the engine by queueing work on the GL thread
 * with runOnGLThread, while UI work is posted to mHandler. Lifecycle events are forwarded in order
 * to ExpansionsManager, GameSound and, when sdksOff is false, the Facebook and Chartboost helpers.
 */
package com.norrivik.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.whispersync.RevertBlobCallback;
import com.amazon.ags.api.whispersync.SynchronizeBlobCallback;
import com.amazon.ags.api.whispersync.SynchronizeBlobProgressRequest;
import com.amazon.ags.api.whispersync.SynchronizeBlobRequest;
import com.amazon.ags.api.whispersync.WhisperSyncClient;
import com.amazon.ags.constants.whispersync.ConflictStrategy;
import com.arellomobile.android.push.PushManager;
import com.chartboost.sdk.Chartboost;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.FbDialog;
import com.facebook.android.Util;
import com.facebook.model.GraphObject;
import com.flurry.android.FlurryAgent;
import com.norrivik.engine.amazon.WhispersyncBlobCallback;
import com.norrivik.expansions.ActivityState;
import com.norrivik.expansions.ExpansionsManager;
import com.norrivik.mail.NativeDelegate;
import com.norrivik.payment.PaymentExpansion;
import com.norrivik.payment.PaymentManager;
import com.norrivik.payment.PaymentTransaction;
import com.mobileapptracker.MobileAppTracker;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPay;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements TapjoyEarnedPointsNotifier so that the Tapjoy instance, once registered in the
 * delayed start-up task, can call earnedTapPoints, which re-reads the balance through
 * tapjoyRefreshEarnedCurrency.
 */
@SuppressLint("DefaultLocale")
public class EngineActivity extends Activity implements TapjoyEarnedPointsNotifier {

    /**
     * Keys in the activity-private preferences for the last backup time and description; onCreate
     * reads them into mLastBackupTime and mLastBackupName, and runBackup(String) writes both back
     * after handing off a backup.
     */
    private static final String PREF_BACKUP_NAME = "BackupName";
    private static final String PREF_BACKUP_TIME = "BackupTime";

    /**
     * Request code for the mail chooser; onActivityResult uses it to send the outcome to
     * NativeDelegate.OnMailSended instead of passing the result on to the expansions.
     */
    private static final int SEND_EMAIL = 101;


    /**
     * One callback object shared by the progress upload in runBackup(String) and by the full
     * synchronize started when the GameCircle service becomes ready.
     */
    protected static SynchronizeBlobCallback mWhispersyncBlobCallback = new WhispersyncBlobCallback();

    private String mFlurryApiKey;
    /**
     * Package-private and created in init() through onCreateView(); runOnGLThread queues onto it,
     * so any call to runOnGLThread before init() has run fails on a null view.
     */
    EngineGLSurfaceView mGLSurfaceView;


    private FrameLayout mFramelayout;
    /**
     * Built in init() but not attached; showWaitScreen(true) adds it over the GL view and
     * showWaitScreen(false) takes it off again.
     */
    private RelativeLayout mProgressFramelayout;
    private Renderer mRenderer;
    private String mLanguage;
    /**
     * Wall-clock milliseconds of the last backup attempt; -1 when no preference exists, so on a
     * first run any database modification time of zero or more counts as newer.
     */
    private long mLastBackupTime;
    /**
     * Description sent with the last backup; runBackup(String) returns early when this is
     * non-empty and equal to the new name.
     */
    private String mLastBackupName;
    private Chartboost mChartboost;

    /**
     * Set at the start of onCreate and read by getInstance(), the fire methods, notice and the
     * dialog helpers; it is not reset in onDestroy.
     */
    static EngineActivity instance;
    private MobileAppTracker mobileAppTracker = null;
    /**
     * Guarded by its own monitor; add and remove lock it, and the fire methods copy it under the
     * lock before calling out.
     */
    private final List<ActivityTickListener> listeners = new ArrayList<ActivityTickListener>();
    /**
     * Created during field initialisation, so the Handler is bound to the Looper of the thread
     * that constructs the activity, which for an Activity is the main thread; posts through it run
     * on the UI thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Initialised to true; while it stays true no Facebook helper, Chartboost instance or
     * GameCircle client is created, the delayed Tapjoy, Pushwoosh and payment-resend timers are
     * not scheduled, and agcEnabled keeps its default false.
     */
    boolean sdksOff = true;
    /**
     * Mail id of the last sendEmail(xmlName, id) call, possibly replaced by the Type tag of the
     * mail XML; passed back with OnMailSended once the chooser returns.
     */
    private int mailId = -1;

    /**
     * Set when a getTapPoints request starts and cleared by either of its callbacks, so
     * tapjoyRefreshEarnedCurrency starts at most one balance request at a time.
     */
    private static boolean mIsTapjoyRefreshEarnedCurrencyRequestRunning = false;
    /**
     * Receivers of begin and end tick notifications; each registered listener is called by
     * fireBeginTick and fireEndTick respectively.
     */
    public static interface ActivityTickListener
    {
        public void onBeginTick();
        public void onEndTick();
    }

    /**
     * Duplicate registration is ignored because contains() uses equals(), so a listener added
     * twice is still called once per tick.
     */
    public void addTickListener(ActivityTickListener listener) {
        try
        {
            synchronized (listeners)
            {
                if (!listeners.contains(listener))
                    listeners.add(listener);
            }
        } catch (Exception exc)
        {
            Error.processException("addListener", exc);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeTickListener(ActivityTickListener listener) {
        try
        {
            synchronized (listeners)
            {
                listeners.remove(listener);
            }
        } catch (Exception exc)
        {
            Error.processException("removeListener", exc);
        }
    }

    /**
     * The list is copied under the lock and the listeners are called outside it, so a listener may
     * add or remove listeners during onBeginTick without a ConcurrentModificationException. The
     * try wraps the whole loop, so an exception from one listener skips the rest of them for that
     * tick. Does nothing while instance is null.
     */
    static void fireBeginTick() {
        if (instance != null)
            try
            {
                List<ActivityTickListener> lst;
                synchronized (instance.listeners)
                {
                    lst = new ArrayList<ActivityTickListener>(instance.listeners);
                }
                for (final ActivityTickListener l : lst)
                    l.onBeginTick();
            } catch (Exception exc)
            {
                Error.processException("fireBeginTick", exc);
            }
    }

    /**
     * Same snapshot-then-call pattern as fireBeginTick, delivering onEndTick, with the same
     * skipping of later listeners when one throws.
     */
    static void fireEndTick() {
        if (instance != null)
            try
            {
                List<ActivityTickListener> lst;
                synchronized (instance.listeners)
                {
                    lst = new ArrayList<ActivityTickListener>(instance.listeners);
                }
                for (final ActivityTickListener l : lst)
                    l.onEndTick();
            } catch (Exception exc)
            {
                Error.processException("fireEndTick", exc);
            }
    }

    /**
     * Joins versionName and versionCode with a dot, for example "1.4" and 27 give "1.4.27";
     * returns an empty string when the package lookup fails. sendEmail uses it to fill a %s in the
     * mail subject.
     */
    private String getSoftwareVersion() {
        String res = "";

        try
        {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            res = pkgInfo.versionName + "." + pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex)
        {
            Log.e("engine", "Package name not found", ex);
        }

        return res;
    }


    @Override public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * The new intent is installed and examined, then replaced with an empty Intent so that later
     * getIntent() calls do not see the same push extras again.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        checkMessage(intent);
        setIntent(new Intent());
    }


    /**
     * The extras are tested in this order and only the first one present selects a branch; a null
     * intent is ignored.
     */
    private void checkMessage(Intent intent) {
        if (null != intent) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
            } else if (intent.hasExtra("REGISTER_EVENT")) {
            } else if (intent.hasExtra("UNREGISTER_EVENT")) {
            } else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
            } else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            }
        }
    }

    // send toast message
    private void showToast(String message) {
        // Shown with the long duration on this activity's context, so it must be called on the UI
        // thread.
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * getPreferences(MODE_PRIVATE) is the per-activity preferences file, and commit() writes
     * synchronously on the calling thread; its boolean result is not checked.
     */
    private void savePreference(String key, long value) {
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Same synchronous per-activity write as the long overload. In SharedPreferences a null value
     * removes the key, which is what happens when runBackup(String) stores a null backup name.
     */
    private void savePreference(String key, String value) {
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null unless GameCircle is enabled, in which case the native side supplies the
     * description used for the Whispersync upload.
     */
    private String getBackupName() {
        String backupName = null;
        if (agcEnabled)
            backupName = NativeEngineCallbacks.getGameBackupName();
        return backupName;
    }

    /**
     * Runs a backup only when the database changed after the last one. For example, with
     * mLastBackupTime 1000 a modification time of 900 returns at once, while 1500 sets
     * mLastBackupTime to the current time and continues. The in-memory time is updated before
     * runBackup(String), which persists it only if it does not itself return early on a matching
     * name.
     */
    private void runBackup() {
        try
        {
            DatabaseHelper dbh = DatabaseHelper.getHelper(this);
            long modTime = dbh.getDbModificationTime();

            if (modTime <= mLastBackupTime)
                return;

            mLastBackupTime = new Date().getTime();
            String backupName = getBackupName();
            runBackup(backupName);
        } catch (Exception e)
        {
            Error.processException(e);
        }
    }

    /**
     * Static so the native side can request a backup with its own description. A null or empty
     * previous name never matches, so with GameCircle off, where the name is null, every call goes
     * on to the platform backup.
     */
    public static void runBackup(String backupName) {
        try
        {
            EngineActivity me = getInstance();
            DatabaseHelper dbh = DatabaseHelper.getHelper(me);

            if (me.mLastBackupName != null && me.mLastBackupName.length() != 0)
                if (me.mLastBackupName.equals(backupName))
                    return;

            Log.d("engine", String.format("Backup: %s, prev:%s", backupName, me.mLastBackupName));

            // With GameCircle on, the whole database is serialised by DbBackup.backupAll and
            // uploaded as a Whispersync progress blob labelled with backupName; otherwise the
            // Android backup framework is only told that data changed and schedules its own
            // backup.
            if (me.agcEnabled)
            {
                SynchronizeBlobProgressRequest syncBlobRequest = new SynchronizeBlobProgressRequest(mWhispersyncBlobCallback);

                byte[] data = DbBackup.backupAll(dbh);
                syncBlobRequest.setData(data);
                syncBlobRequest.setDescription(backupName);

                WhisperSyncClient whisperSync = AmazonGamesClient.getInstance().getWhisperSyncClient();
                whisperSync.synchronizeProgress(syncBlobRequest);

            } else
            {
                BackupManager bm = new BackupManager(me);
                bm.dataChanged();
            }
            // Name and time are stored only after the request has been handed off; any exception
            // above skips this, so the next call tries again.
            me.mLastBackupName = backupName;
            me.savePreference(PREF_BACKUP_TIME, me.mLastBackupTime);
            me.savePreference(PREF_BACKUP_NAME, me.mLastBackupName);
        } catch (Exception e)
        {
            Error.processException(e);
        }
    }

    /**
     * GLSurfaceView.queueEvent runs the task on the render thread; engine callbacks into
     * NativeDelegate are routed through here so they execute on the thread that owns the native
     * game state.
     */
    public void runOnGLThread(final Runnable pRunnable) {
        this.mGLSurfaceView.queueEvent(new Runnable() {
            @Override public void run() {
                pRunnable.run();
            }
        });
    }

    /**
     * instance is assigned before anything else so getInstance() already returns this activity for
     * anything called during the rest of set-up.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        instance = this;

        Log.v("engine", "onCreate()");
        super.onCreate(savedInstanceState);

        // GameSound and the Drateno SDK are initialised outside the try block, so an exception
        // from either leaves onCreate and is not reported through Error.processException.
        GameSound.init(this);
        Drateno4GameBasic.getInstance().init(this);

        try
        {
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            mLastBackupTime = sharedPreferences.getLong(PREF_BACKUP_TIME, -1L);
            mLastBackupName = sharedPreferences.getString(PREF_BACKUP_NAME, "");

            // Logs a Base64 SHA-1 digest of each signing certificate of the package, one log line
            // per signature.
            for (Signature sig : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                android.util.Log.d("engine", "Signature hashcode : " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
            // Keeps the display on for as long as this window is visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            // The two-letter language code is stored; only Chinese with country CN is turned into
            // "zh-hans", so a Taiwan locale stays "zh". getCurrentLanguage hands this value to the
            // engine.
            mLanguage = configuration.locale.getLanguage();
            Log.d("engine", "Language:" + mLanguage + "  " + configuration.locale.getISO3Language());
            Log.d("engine", "Country:" + configuration.locale.getISO3Country() + "  " + configuration.locale.getCountry());

            if (mLanguage.equalsIgnoreCase("zh") && configuration.locale.getCountry().equalsIgnoreCase("cn"))
                mLanguage = "zh-hans";

            // A user counts as new when the database file list is empty; the flag chooses between
            // trackInstall and trackUpdate further down.
            DatabaseHelper dbh = DatabaseHelper.getHelper(this);
            boolean isNewUser = false;
            List<String> lst = dbh.getFilesList(false);
            if (lst.size() == 0)
                isNewUser = true;

            int promo_res_id;
            // The debug or release promo URL resource is chosen by Log.isDebug; the static
            // mPromoCodeUrl read by the promo methods gets its value only here.
            if (Log.isDebug)
                promo_res_id = R.string.promo_code_debug_url;
            else
                promo_res_id = R.string.promo_code_url;
            mPromoCodeUrl = getString(promo_res_id);

            // Every block guarded by !sdksOff creates an SDK object (mUiHelper, mChartboost,
            // agsGameClient) or schedules a timer. The lifecycle methods touch mUiHelper and
            // mChartboost under the same guard, so the two guards must stay in step or those calls
            // hit null.
            if (!sdksOff)
                try
                {
                    // facebookStatusCallback is a field initialiser, so it is already non-null
                    // when the helper is built here.
                    mUiHelper = new UiLifecycleHelper(this, facebookStatusCallback);
                    mUiHelper.onCreate(savedInstanceState);
                } catch (Exception ex)
                {
                    Error.processException("UiHelper", ex);
                }

            // Read regardless of sdksOff because onStart always starts a Flurry session with this
            // key.
            mFlurryApiKey = resources.getString(R.string.flurry_api_key);

            // Captured as finals so the delayed start-up task can use them six seconds later.
            final String tapjoyAppId = resources.getString(R.string.tapjoy_app_id);
            final String tapjoySecretKey = resources.getString(R.string.tapjoy_secret_key);

            if (!sdksOff)
                try
                {
                    // GameCircle is enabled only when the resource string is exactly "1". The
                    // awards config is loaded at the same time, since AwardsHelper needs it to map
                    // game achievement and leaderboard ids to Amazon ids.
                    String egc = resources.getString(R.string.amazon_game_circle_enabled);
                    agcEnabled = egc.equals("1");
                    if (agcEnabled)
                    {
                        agsGameClient = AmazonGamesClient.initialize(getApplication(), agsGameCallback, agsGameFeatures);

                        InputStream awardsConfig = resources.openRawResource(R.raw.awards);
                        AwardsHelper.getHelper().loadConfig(awardsConfig);
                    }
                } catch (Exception ex)
                {
                    Error.processException("enableGameCircle", ex);
                }

            if (!sdksOff)
                try
                {
                    final String chartBoostAppId = resources.getString(R.string.chartboost_app_id);
                    final String chartBoostSignature = resources.getString(R.string.chartboost_signature);

                    // Initialize the Chartboost Library
                    mChartboost = Chartboost.sharedChartboost();
                    // Session start and a first interstitial prefetch follow onCreate, so a later
                    // chartboostShowInterstitial can find a cached ad.
                    mChartboost.onCreate(this, chartBoostAppId, chartBoostSignature, null);
                    mChartboost.startSession();
                    mChartboost.cacheInterstitial();
                } catch (Exception ex)
                {
                    Error.processException("init chartboost", ex);
                }

            if (!sdksOff)
            {
                // The Timer thread fires once after 6000 ms and immediately posts to mHandler, so
                // the Tapjoy and Pushwoosh set-up itself runs on the UI thread, after the first
                // frames are up.
                Timer t2 = new Timer("initMl"); // Create a new Timer
                t2.schedule(new TimerTask() { // Define the task
                                    @Override public void run() {
                                        mHandler.post(new Runnable() {
                                            @Override public void run() {
                                                try
                                                {
                                                    // Tapjoy is skipped when either the app id or the
                                                    // secret key is empty; without it
                                                    // TapjoyConnect.getTapjoyConnectInstance() stays
                                                    // null and tapjoyShowOfferPage falls back to a URL.
                                                    if (!tapjoyAppId.isEmpty() && !tapjoySecretKey.isEmpty())
                                                    {
                                                        Log.d("engine", "Enable tapjoy");

                                                        TapjoyLog.enableLogging(true);
                                                        TapjoyConnect.requestTapjoyConnect(EngineActivity.this, tapjoyAppId, tapjoySecretKey);

                                                        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(EngineActivity.this);
                                                    }
                                                } catch (Exception exc)
                                                {
                                                    Error.processException("init tapjoy", exc);
                                                }
                                                try
                                                {
                                                    String pushWooshAppId = resources.getString(R.string.pushwoosh_app_id);
                                                    String pushWooshSenderId = resources.getString(R.string.pushwoosh_sender_id);

                                                    // Pushwoosh starts only with a non-empty app id; the
                                                    // launch intent is then checked for push extras, as
                                                    // onNewIntent does for later intents.
                                                    if (null != pushWooshAppId && !pushWooshAppId.isEmpty())
                                                    {
                                                        PushManager pushManager = new PushManager(EngineActivity.this, pushWooshAppId, pushWooshSenderId);
                                                        pushManager.onStartup(EngineActivity.this);

                                                        checkMessage(getIntent());
                                                    }
                                                } catch (Exception exc)
                                                {
                                                    Error.processException("init pushWoosh", exc);
                                                }

                                            }
                                        });
                                    }
                                }, 6000
                        // Set how long before to start calling the
                        // TimerTask (in milliseconds)
                );


                // Selects transactions that were recorded but never processed. A row with time > 0
                // and processingTime -1 is picked, while one that purchaseProcessed stamped with
                // the current time is not.
                final List<PaymentTransaction> transactions = dbh.getTransactions(new DatabaseHelper.IObjectFilter() {
                    @Override public boolean filter(Object o) {
                        PaymentTransaction pt = (PaymentTransaction) o;
                        return pt.processingTime < 0 && pt.time > 0;
                    }
                });
                // When there are pending rows they are resent through PaymentExpansion after 6000
                // ms on the UI thread; the list is the snapshot taken here, not re-read when the
                // timer fires.
                if (transactions.size() > 0)
                {
                    Timer t = new Timer("processPayments");
                    // Create a new Timer
                    t.schedule(new TimerTask() { // Define the task
                                   @Override public void run() {
                                       mHandler.post(new Runnable() {
                                           @Override public void run() {
                                               for (PaymentTransaction t : transactions)
                                               {
                                                   ExpansionsManager em = ExpansionsManager.getInstance(EngineActivity.this);
                                                   PaymentExpansion pe = (PaymentExpansion) em.getExpansion(PaymentExpansion.class);
                                                   pe.resendTransaction(t.paymentId, t.quantity, t.internalId);
                                               }
                                           }
                                       });
                                   }
                               }, 6000
                            // Set how long before to start calling the TimerTask (in milliseconds)
                    );
                }
            }

            // Подготовка трекера установок
            String mobileAppTrackingAdviserId = resources.getString(R.string.mobileapptracking_advertiser_id);
            // The tracker is created only with a non-empty advertiser id; debug mode follows
            // Log.isDebug and isNewUser decides whether an install or an update is reported.
            String mobileAppTrackingAppKey = resources.getString(R.string.mobileapptracking_app_key);
            if (mobileAppTrackingAdviserId != null && mobileAppTrackingAdviserId.length() > 0)
            {
                mobileAppTracker = new MobileAppTracker(getBaseContext(), mobileAppTrackingAdviserId, mobileAppTrackingAppKey);
                if (Log.isDebug)
                    mobileAppTracker.setDebugMode(true);
                if (isNewUser)
                    mobileAppTracker.trackInstall();
                else
                    mobileAppTracker.trackUpdate();
            }


            // init() builds the content view before CREATE is sent, so expansions handling CREATE
            // find the GL view already in place.
            init();


            fireActivityStateChange(ActivityState.CREATE);
            Log.v("engine", "onCreate() - done");

        } catch (Exception exc)
        {
            Error.processException("onCreate", exc);
        }
    }

    public void init() {

        // FrameLayout
        ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The frame layout fills the window and later children draw above earlier ones, so the
        // edit text added first lies beneath the GL surface.
        mFramelayout = new FrameLayout(this);
        mFramelayout.setLayoutParams(framelayout_params);

        // Cocos2dxEditText layout
        ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Single-line text field handed to the GL view through setCocos2dxEditText, which routes
        // the engine's text input through it.
        EngineEditText edittext = new EngineEditText(this);
        edittext.setLayoutParams(edittext_layout_params);

        edittext.setSingleLine();

        mFramelayout.addView(edittext);

        // Cocos2dxGLSurfaceView
        mGLSurfaceView = onCreateView();

        // ...add to FrameLayout
        mFramelayout.addView(mGLSurfaceView);

        // The renderer is kept in mRenderer so reloadProfile can later call it on the GL thread.
        mRenderer = new Renderer();
        Log.d("engineActivity", "init");
        mGLSurfaceView.setEngineRenderer(mRenderer);

        mGLSurfaceView.setCocos2dxEditText(edittext);


        // progress FrameLayout
        ViewGroup.LayoutParams progress_framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Semi-transparent black cover, alpha 127 of 255, with an indeterminate ProgressBar
        // centred by CENTER_IN_PARENT.
        mProgressFramelayout = new RelativeLayout(this);
        mProgressFramelayout.setLayoutParams(progress_framelayout_params);

        mProgressFramelayout.setBackgroundColor(Color.argb(127, 0, 0, 0));

        RelativeLayout.LayoutParams progress_layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progress_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);

        ProgressBar pb = new ProgressBar(this);
        pb.setLayoutParams(progress_layout_params);
        mProgressFramelayout.addView(pb);

        // Set framelayout as the content view
        setContentView(mFramelayout);
    }

    /**
     * Factory for the GL view; a subclass can override it to supply its own EngineGLSurfaceView
     * before init() attaches it.
     */
    public EngineGLSurfaceView onCreateView() {
        return new EngineGLSurfaceView(this);
    }

    /**
     * The backup runs after super.onDestroy, while the database helper is still reachable. The
     * Drateno teardown sits outside the try, so an exception from it is not caught here.
     */
    @Override protected void onDestroy() {
        Drateno4GameBasic.getInstance().destroy();
        try
        {
            Log.v("engine", "onDestroy()");
            super.onDestroy();

            runBackup();

            if (!sdksOff)
            {
                mChartboost.onDestroy(this);
                mUiHelper.onDestroy();
            }
            // DESTROY reaches the expansions after the backup attempt and the SDK teardown.
            fireActivityStateChange(ActivityState.DESTROY);
            Log.v("engine", "onDestroy() - done");
        } catch (Exception exc)
        {
            Error.processException("onDestroy", exc);
        }
    }

    /**
     * Order: framework, Facebook helper, expansions, GL view, then music pause. A single try
     * covers all steps, so an exception from one skips the steps after it.
     */
    @Override protected void onPause() {
        try
        {
            Log.d("engine", "EngineActivity  onPause");
            super.onPause();
            if (!sdksOff)
                mUiHelper.onPause();
            fireActivityStateChange(ActivityState.PAUSE);
            mGLSurfaceView.onPause();
            GameSound.getInstance().pauseMusic();
            Log.d("engine", "EngineActivity  onPause - done");

        } catch (Exception exc)
        {
            Error.processException("onPause", exc);
        }

    }

    /**
     * Music is not resumed here; the engine does that through resumeMusicEvent. The GL view is
     * resumed after the expansions have seen RESUME.
     */
    @Override protected void onResume() {
        try
        {
            Log.d("engine", "EngineActivity  onResume");
            super.onResume();

            if (!sdksOff)
                mUiHelper.onResume();

            fireActivityStateChange(ActivityState.RESUME);
            mGLSurfaceView.onResume();

            Log.d("engine", "EngineActivity  onResume - done");

        } catch (Exception exc)
        {
            Error.processException("onResume", exc);
        }
    }

    /**
     * Starts the Flurry session with the key read in onCreate, deletes the temp folder on external
     * storage, then notifies the expansions.
     */
    @Override protected void onStart() {
        try
        {
            Log.d("engine", "EngineActivity  onStart");
            super.onStart();

            // Notify Chartboost of start
            if (!sdksOff)
                mChartboost.onStart(this);

            FlurryAgent.onStartSession(this, mFlurryApiKey);

            // Очистка кеша
            try
            {
                // This is the folder where sendEmail writes the support attachment, so that file
                // is removed on the next start. Only direct children are deleted, and File.delete
                // fails on a non-empty directory, so a nested folder would keep the parent in
                // place.
                String strFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp/" + getPackageName();
                File f = new File(strFile);
                File[] listFiles = f.listFiles();
                if (null != listFiles)
                    for (File fl : listFiles)
                        fl.delete();
                f.delete();
            } catch (Exception ex)
            {
                Error.processException(ex);
            }

            fireActivityStateChange(ActivityState.START);
            Log.d("engine", "EngineActivity  onStart - done");

        } catch (Exception exc)
        {
            Error.processException("onStart", exc);
        }
    }

    /**
     * Chartboost stop precedes the STOP notification, and the Flurry session is ended last.
     */
    @Override protected void onStop() {
        try
        {
            Log.d("engine", "EngineActivity  onStop");
            super.onStop();

            // Notify Chartboost of stop
            if (!sdksOff)
                mChartboost.onStop(this);

            fireActivityStateChange(ActivityState.STOP);
            FlurryAgent.onEndSession(this);
            Log.d("engine", "EngineActivity  onStop - done");

        } catch (Exception exc)
        {
            Error.processException("onStop", exc);
        }
    }

    @Override public void onBackPressed() {
        // If an interstitial is on screen, close it. Otherwise continue as normal.
        if (mChartboost != null && mChartboost.onBackPressed())
            return;
        else
            super.onBackPressed();
    }

    /**
     * The mail chooser result becomes 2 for RESULT_OK and 0 otherwise, queued to the GL thread
     * with the stored mailId; every other request code goes to the expansions.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            if (!sdksOff)
                mUiHelper.onActivityResult(requestCode, resultCode, data);
            if (requestCode == SEND_EMAIL)
            {
                Log.d("engine", "mail closed = " + resultCode);
                final int fresultCode = resultCode;
                runOnGLThread(new Runnable() {
                    @Override public void run() {
                        NativeDelegate.OnMailSended(fresultCode == RESULT_OK ? 2 : 0, mailId);
                    }
                });
            } else
            {
                fireActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception exc)
        {
            Error.processException(String.format("onActivityResult(%d,%d)", requestCode, resultCode), exc);
        }

    }

    private void fireActivityResult(int requestCode, int resultCode, Intent data) {
        try
        {

            // ExpansionsManager receives the activity together with the result, so each expansion
            // can match its own request code.
            ExpansionsManager em = ExpansionsManager.getInstance(this);
            em.fireActivityResult(this, requestCode, resultCode, data);

        } catch (Exception exc)
        {
            Error.processException("fireActivityStateChange", exc);
        }
    }

    public static List<String> getFileList() {
        // Static file API over the activity's database; each call looks up the helper through
        // getInstance(), so none of these work before onCreate has run.
        return DatabaseHelper.getHelper(getInstance()).getFilesList(true);
    }

    public static boolean isFileExist(String fn) {
        return DatabaseHelper.getHelper(getInstance()).isExists(fn);
    }

    public static byte[] getFile(String fn) {
        return DatabaseHelper.getHelper(getInstance()).getFile(fn);
    }

    public static void fileSave(String fn, byte[] data) {
        DatabaseHelper.getHelper(getInstance()).saveFile(fn, data);
    }

    public static void fileDelete(String fn) {
        DatabaseHelper.getHelper(getInstance()).fileDelete(fn);
    }

    public static void flurryLogEvent(String event, boolean timed) {
        try
        {
            FlurryAgent.logEvent(event, timed);
        } catch (Exception exc)
        {
            Error.processException(String.format("flurryLogEvent(%s)", event), exc);
        }
    }

    /**
     * args are read as key, value pairs. For example ("level", 3, "mode", "hard") gives the map
     * {level=3, mode=hard} and the text "level:3 | mode:hard". An odd count or a null element
     * throws inside the loop and the outer catch reports it, so no event is logged. A repeated key
     * keeps its last value.
     */
    public static void flurryLogEvent(String event, boolean timed, Object... args) {
        try
        {
            Map<String, String> m = new HashMap<String, String>();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < args.length; i += 2)
            {
                m.put(args[i].toString(), args[i + 1].toString());

                if (sb.length() > 0)
                    sb.append(" | ");

                sb.append(args[i].toString()).append(':').append(args[i + 1].toString());
            }
            FlurryAgent.logEvent(event, m, timed);
            try
            {
                sb.toString();
            } catch (Exception exc)
            {
                Error.processException(String.format("flurryLogEvent(%s)", event), exc);
            }
        } catch (Exception exc)
        {
            Error.processException(String.format("flurryLogEvent(%s)", event), exc);
        }
    }

    /**
     * Closes a timed event previously started with timed set to true under the same name.
     */
    public static void flurryEndLogTimedEvent(String event) {
        try
        {
            FlurryAgent.endTimedEvent(event);
        } catch (Exception exc)
        {
            Error.processException(String.format("flurryLogEvent(%s)", event), exc);
        }
    }

    /**
     * Without a Tapjoy instance, as when sdksOff is true or the ids are empty, the
     * tapjoy_show_url_instead_of_ads resource is opened instead with "[packagename]" replaced by
     * the package name; an empty resource means nothing happens. With Tapjoy, the offer wall is
     * shown and a balance refresh is started.
     */
    public static void tapjoyShowOfferPage() {
        try
        {
            TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
            if (null == tapjoy)
            {
                final EngineActivity me = getInstance();

                final Resources resources = me.getResources();
                String url = resources.getString(R.string.tapjoy_show_url_instead_of_ads);
                if (!url.isEmpty())
                {
                    String packageName = me.getPackageName();
                    openUrl(url.replace("[packagename]", packageName));
                }
            } else
            {
                tapjoy.showOffers();

                tapjoyRefreshEarnedCurrency();
            }
        } catch (Exception exc)
        {
            Error.processException("tapjoyShowOfferPage", exc);
        }
    }

    /**
     * synchronized on the class together with the running flag, so two callers cannot both start a
     * request; a call made while one is in flight returns without doing anything.
     */
    public static synchronized void tapjoyRefreshEarnedCurrency() {
        final TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
        if (tapjoy != null)
        {
            // Sign up for the currency response notifications.
            // Earned currency can be spent or awarded by calling one of the following methods:
            // spendTapPoints, awardTapPoints, getTapPoints

            if (mIsTapjoyRefreshEarnedCurrencyRequestRunning == false)
            {
                // Set before the request is sent so that a callback arriving on another thread
                // cannot see a stale false.
                mIsTapjoyRefreshEarnedCurrencyRequestRunning = true;
                tapjoy.getTapPoints(new TapjoyNotifier() {
                    @Override
                    // Earned currency response failure
                    public void getUpdatePointsFailed(final String error) {
                        try
                        {
                            Log.d("engine", "[TapjoyDelegate] getUpdatePointsFailed: " + error);
                        } catch (Exception exc)
                        {
                            Error.processException(String.format("getUpdatePointsFailed(%s)", error), exc);
                        }

                        mIsTapjoyRefreshEarnedCurrencyRequestRunning = false;
                    }

                    @Override
                    // Earned currency response success
                    public void getUpdatePoints(final String currencyName, final int pointTotal) {
                        try
                        {
                            // Runs the native earn handler before the flag is cleared, so a
                            // refresh triggered by the spend cannot overlap this one.
                            tapjoyProcessEarnedPoints(tapjoy, pointTotal);
                        } catch (Exception exc)
                        {
                            Error.processException(String.format("getUpdatePoints(%s, %d)", currencyName, pointTotal), exc);
                        }

                        mIsTapjoyRefreshEarnedCurrencyRequestRunning = false;
                    }
                });

            }
        }
    }

    /**
     * Totals of zero or less are ignored. The native side decides whether the points are consumed;
     * if it returns true the whole balance is spent, for example 50 points give
     * spendTapPoints(50), which should leave zero for the next refresh. Spend responses are only
     * logged.
     */
    private static void tapjoyProcessEarnedPoints(final TapjoyConnect tapjoy, final int pointTotal) {
        if (pointTotal > 0)
        {
            try
            {
                boolean spendPoints = com.norrivik.engine.tapjoy.NativeDelegate.OnEarnPoints(pointTotal);

                Log.d("engine", "[TapjoyDelegate] Update points: " + pointTotal + " " + spendPoints);

                if (spendPoints)
                {
                    // Spend the earned points
                    tapjoy.spendTapPoints(pointTotal, new TapjoySpendPointsNotifier() {
                        @Override
                        public void getSpendPointsResponseFailed(final String error) {
                            Log.d("engine", "[TapjoyDelegate] getSpendPointsResponseFailed: " + error);
                        }

                        @Override
                        public void getSpendPointsResponse(final String currencyName, final int pointTotal) {
                            Log.d("engine", String.format("[TapjoyDelegate] getSpendPointsResponse(%s, %d)", currencyName, pointTotal));
                        }
                    });
                }
            } catch (Exception e)
            {
                Error.processException(e);
            }
        }
    }

    /**
     * amount is not used; the balance is fetched again and handled by tapjoyProcessEarnedPoints
     * like any other refresh.
     */
    @Override
    public void earnedTapPoints(int amount) {
        TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
        if (tapjoy != null)
            tapjoyRefreshEarnedCurrency();
    }

    /**
     * A null location uses the default placement, otherwise the named one. An ad is shown only if
     * already cached and the next one is always prefetched, so a call with an empty cache shows
     * nothing but readies the following call. With no Chartboost instance nothing happens.
     */
    public static void chartboostShowInterstitial(String location) {
        try
        {
            Chartboost cb = getInstance().mChartboost;
            if (cb != null)
            {
                if (location == null)
                {
                    if (cb.hasCachedInterstitial())
                        cb.showInterstitial();
                    cb.cacheInterstitial();
                } else
                {
                    if (cb.hasCachedInterstitial(location))
                        cb.showInterstitial(location);
                    cb.cacheInterstitial(location);
                }
            }
        } catch (Exception exc)
        {
            Error.processException("chartboostShowInterstitial", exc);
        }
    }

    /**
     * Only compared against the granted permissions so missing ones can be logged; nothing in this
     * class requests them.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("read_stream", "publish_actions", "user_likes", "offline_access");
    /**
     * Used by facebookLogin and by the UiLifecycleHelper created in onCreate.
     */
    private final Session.StatusCallback facebookStatusCallback = new SessionStatusCallback();
    private final SessionStatusCallbackPostMessage facebookStatusCallbackPostMsg = new SessionStatusCallbackPostMessage();
    private UiLifecycleHelper mUiHelper;

    /**
     * An opened session with no exception sends OnLogin to the GL thread and then refreshes the
     * page info; every other case, including an opened session that reports an exception, sends
     * OnLogout.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @SuppressWarnings("unused")
        private final boolean mRequestPermissions = false;

        @Override public void call(Session session, SessionState state, Exception exception) {
            try
            {
                Log.d("engine", String.format("SessionStatusCallback(%s, %s, %s)", session, state, exception));

                if (session.isOpened() && (exception == null))
                {
                    Log.d("engine", "session.isOpened() && (exception == null)");
                    List<String> permissions = session.getPermissions();
                    if (!permissions.containsAll(PERMISSIONS))
                    {
                        Log.d("facebook", "permissions: " + permissions.toString());
                    }
                    final EngineActivity ea = getInstance();
                    if (ea != null)
                        ea.runOnGLThread(new Runnable() {
                            @Override public void run() {
                                com.norrivik.facebook.NativeDelegate.OnLogin();
                            }
                        });

                    facebookUpdateInfo();
                } else
                {
                    Log.d("engine", "SessionStatusCallback OnLogout");
                    final EngineActivity ea = getInstance();
                    if (ea != null)
                        ea.runOnGLThread(new Runnable() {
                            @Override public void run() {
                                com.norrivik.facebook.NativeDelegate.OnLogout();
                            }
                        });

                }
            } catch (Exception exc)
            {
                Error.processException("SessionStatusCallback", exc);
            }
        }
    }

    /**
     * Forwards every state change to the shared callback first, then posts mBody when the session
     * is open; the permission log here appears once per instance because mRequestPermissions is
     * never reset.
     */
    private class SessionStatusCallbackPostMessage implements Session.StatusCallback {
        private boolean mRequestPermissions = false;
        public String mBody;

        @Override public void call(Session session, SessionState state, Exception exception) {
            try
            {
                getInstance().facebookStatusCallback.call(session, state, exception);

                if (session.isOpened())
                {
                    List<String> permissions = session.getPermissions();
                    if (!permissions.containsAll(PERMISSIONS))
                    {
                        if (!mRequestPermissions)
                        {
                            Log.d("facebook", "permissions: " + permissions.toString());
                            mRequestPermissions = true;
                        }
                    }
                    facebookPost(mBody);

                } else
                {
                    final EngineActivity ea = getInstance();
                    if (ea != null)
                        ea.runOnGLThread(new Runnable() {
                            @Override public void run() {
                                com.norrivik.facebook.NativeDelegate.OnLogout();
                            }
                        });

                }
            } catch (Exception exc)
            {
                Error.processException(exc);
            }
        }

    }

    /**
     * A session that is neither opened nor closed is opened for reading in place. Otherwise, or
     * when there is no active session, a new active session is opened with the login UI allowed.
     */
    public static void facebookLogin() {
        try
        {
            EngineActivity me = getInstance();
            Session session = Session.getActiveSession();
            if (session != null && !session.isOpened() && !session.isClosed())
            {
                session.openForRead(new Session.OpenRequest(me).setCallback(me.facebookStatusCallback));
            } else
            {
                Session.openActiveSession(me, true, me.facebookStatusCallback);
            }
        } catch (Exception exc)
        {
            Error.processException("facebookLogin", exc);
        }
    }

    /**
     * Page name and link are filled by facebookProcessGetPageLikesCount; until that succeeds they
     * are null and facebookPost sends them as null.
     */
    String mFacebookPageName;
    String mFacebookPageLink;

    /**
     * Without an open session this only starts a login, and the body is not posted once the login
     * completes. With one, the feed dialog is built and shown on the UI thread, and only
     * onComplete reports success to the engine.
     */
    public static void facebookPost(final String body) {
        try
        {
            final EngineActivity me = getInstance();
            final Session session = Session.getActiveSession();
            if ((session == null) || !session.isOpened() || session.isClosed())
            {
                facebookLogin();
            } else
            {
                final String fbAppId = me.getApplicationContext().getString(R.string.facebook_app_id);
                me.mHandler.post(new Runnable() {
                    @Override public void run() {
                        try
                        {
                            Bundle parameters = new Bundle();
                            parameters.putString("display", "touch");
                            parameters.putString("redirect_uri", "fbconnect://success");
                            parameters.putString("app_id", fbAppId);

                            parameters.putString("link", me.mFacebookPageLink);
                            parameters.putString("name", me.mFacebookPageName);

                            String caption = me.mFacebookPageName;
                            parameters.putString("caption", caption);
                            parameters.putString("description", body);

                            // The active session is read again inside the runnable because it may
                            // have changed between the post and its execution.
                            Session session = Session.getActiveSession();
                            if (session != null)
                                parameters.putString("access_token", session.getAccessToken());

                            // The parameters are URL-encoded into the query string of the mobile
                            // feed dialog.
                            String sourceurl = "https://m.facebook.com/dialog/feed?" +
                                    Util.encodeUrl(parameters);

                            final FbDialog fb = new FbDialog(me, sourceurl, new Facebook.DialogListener() {
                                @Override public void onFacebookError(FacebookError e) {
                                    getInstance().runOnGLThread(new Runnable() {
                                        @Override public void run() {
                                            com.norrivik.facebook.NativeDelegate.OnPosted(false);
                                        }
                                    });
                                }

                                @Override public void onError(DialogError e) {
                                    getInstance().runOnGLThread(new Runnable() {
                                        @Override public void run() {
                                            com.norrivik.facebook.NativeDelegate.OnPosted(false);
                                        }
                                    });
                                }

                                @Override public void onComplete(Bundle values) {
                                    getInstance().runOnGLThread(new Runnable() {
                                        @Override public void run() {
                                            com.norrivik.facebook.NativeDelegate.OnPosted(true);
                                        }
                                    });
                                }

                                @Override public void onCancel() {
                                    getInstance().runOnGLThread(new Runnable() {
                                        @Override public void run() {
                                            com.norrivik.facebook.NativeDelegate.OnPosted(false);
                                        }
                                    });
                                }
                            });

                            fb.show();
                            return;


                        } catch (Exception exc)
                        {
                            Error.processException("facebookPost-handler", exc);
                        }
                    }
                });
                return;
            }

        } catch (Exception exc)
        {
            Error.processException("facebookPost", exc);
        }
    }

    /**
     * With an open session, the page from the facebook_request_page_for_like resource opens in a
     * dialog, and both completion and cancel refresh the like data; otherwise only a login starts.
     */
    public static void facebookLike() {
        try
        {
            Session session = Session.getActiveSession();
            if (session != null && session.isOpened() && !session.isClosed())
            {
                final EngineActivity me = getInstance();
                final String url = me.getApplicationContext().getString(R.string.facebook_request_page_for_like);
                me.mHandler.post(new Runnable() {
                    @Override public void run() {
                        FbDialog fb = new FbDialog(me, "http://m.facebook.com/" + url, new Facebook.DialogListener() {
                            @Override public void onFacebookError(FacebookError e) {
                                Log.d("engine", e.getMessage());
                            }

                            @Override public void onError(DialogError e) {
                            }

                            @Override public void onComplete(Bundle values) {
                                facebookUpdateInfo();
                            }

                            @Override public void onCancel() {
                                facebookUpdateInfo();
                            }
                        });

                        fb.show();
                    }
                });
            } else
            {
                facebookLogin();
            }
        } catch (Exception exc)
        {
            Error.processException("facebookLike", exc);
        }
    }

    /**
     * First of two chained requests: asks for likes, link and name of the configured page; the
     * callback then checks whether the user likes it. Nothing happens without an open session.
     */
    public static void facebookUpdateInfo() {
        try
        {
            final Session session = Session.getActiveSession();
            if (session != null && session.isOpened() && !session.isClosed())
            {
                final EngineActivity me = getInstance();

                final String graphPath = me.getApplicationContext().getString(R.string.facebook_request_page_for_like);

                Bundle params = new Bundle();
                params.putString("fields", "likes,link,name");
                Request requestGetLikesCount = new Request(session,
                        graphPath,
                        params,
                        null, new Request.Callback() {
                    public void onCompleted(Response response) {
                        me.facebookProcessGetPageLikesCount(session, graphPath, response);
                    }
                });
                Request.executeBatchAsync(requestGetLikesCount);
            }
        } catch (Exception exc)
        {
            Error.processException("facebookUpdateInfo", exc);
        }
    }

    /**
     * Responses for a session that is no longer active are dropped. Errors are only logged, and
     * processing continues with whatever graph object came back.
     */
    private void facebookProcessGetPageLikesCount(final Session session, final String graphPath, Response response) {
        try
        {
            if (session != Session.getActiveSession())
                return;

            FacebookRequestError facebookError = response.getError();
            if (facebookError != null)
            {
                Log.d("engine", facebookError.getErrorType());
                Log.d("engine", facebookError.getErrorMessage());
            }

            GraphObject graphObject = response.getGraphObject();
            if (graphObject != null)
            {
                // A likes value that is not an Integer throws ClassCastException, which is
                // swallowed here, so the count is not sent but name and link are still read.
                Object likes = graphObject.getProperty("likes");
                try
                {
                    final int likesCount;
                    if (likes != null)
                    {
                        likesCount = (Integer) likes;
                        runOnGLThread(new Runnable() {
                            @Override public void run() {
                                com.norrivik.facebook.NativeDelegate.OnUpdateLikesCount(likesCount);
                            }
                        });
                        Log.d("engine", "Facebook [" + graphPath + "] likes=" + likesCount);
                    }
                } catch (Exception exc)
                {
                }

                // A missing name or link makes toString() throw, and the outer catch then skips
                // the user-likes request below.
                mFacebookPageName = graphObject.getProperty("name").toString();
                mFacebookPageLink = graphObject.getProperty("link").toString();

                // The page id, when present, is what the user's liked pages are matched against in
                // the second request.
                Object pageId = graphObject.getProperty("id");
                if (pageId != null)
                {
                    final String pId = pageId.toString();
                    Log.d("engine", pId);
                    try
                    {
                        Bundle params = new Bundle();
                        params.putString("fields", "id");
                        Request requestGetLikes = new Request(session,
                                "me/likes",
                                params,
                                null, new Request.Callback() {
                            public void onCompleted(Response response) {
                                facebookProcessGetUserLikesResponse(session, graphPath, pId, response);
                            }
                        });
                        Request.executeBatchAsync(requestGetLikes);
                    } catch (Exception exc)
                    {
                        Error.processException("facebookProcessGetPageLikesCount", exc);
                    }
                }
            }
        } catch (Exception exc)
        {
            Error.processException("facebookProcessGetPageLikesCount", exc);
        }
    }

    /**
     * Drops stale sessions like the first step, then scans the returned likes from last to first
     * for an id exactly equal to the page id and reports true or false to the engine. Only the
     * entries in this response's data array are examined.
     */
    private void facebookProcessGetUserLikesResponse(Session session, final String graphPath, final String pId, Response response) {
        try
        {
            if (session != Session.getActiveSession())
                return;

            FacebookRequestError facebookError = response.getError();
            if (facebookError != null)
            {
                Log.d("engine", facebookError.getErrorType());
                Log.d("engine", facebookError.getErrorMessage());
            }

            GraphObject graphObject = response.getGraphObject();
            if (graphObject != null)
            {
                Object data = graphObject.getProperty("data");
                if (data != null)
                {
                    try
                    {
                        JSONArray likedPages = (JSONArray) data;
                        boolean pageLiked = false;
                        for (int i = likedPages.length() - 1; i >= 0; i--)
                        {
                            JSONObject jPage = (JSONObject) likedPages.get(i);
                            String jId = jPage.getString("id");
                            if (pId.compareTo(jId) == 0)
                            {
                                pageLiked = true;
                                break;
                            }
                        }

                        final boolean liked = pageLiked;
                        runOnGLThread(new Runnable() {
                            @Override public void run() {
                                com.norrivik.facebook.NativeDelegate.OnUpdatePageLikedInfo(liked);
                            }
                        });
                        Log.d("engine", "Facebook [" + graphPath + "] liked=" + pageLiked);


                    } catch (Exception exc)
                    {
                        Error.processException("facebookProcessGetUserLikesResponse", exc);
                    }
                }
            }
        } catch (Exception exc)
        {
            Error.processException("facebookProcessGetUserLikesResponse", exc);
        }
    }

    public static String getCurrentLanguage() {
        return getInstance().mLanguage;
    }

    /**
     * Loads the mail template res/xml/<xmlName>; an unknown name gives id 0 and the method returns
     * without sending anything.
     */
    public static void sendEmail(String xmlName, int id) {
        try
        {
            final EngineActivity me = getInstance();
            Context applicationContext = me.getApplicationContext();
            Resources resources = applicationContext.getResources();
            String packageName = me.getPackageName();
            int xmlId = resources.getIdentifier(xmlName, "xml", packageName);
            Log.d("engine", String.format(" Try to send %s(%d) %d", xmlName, id, xmlId));
            if (xmlId != 0)
            {
                String address = "";
                String subject = "";
                String body = "";

                try
                {
                    XmlResourceParser parser = resources.getXml(xmlId);
                    try
                    {
                        // The first events are consumed before the loop; after that the text of
                        // Address, Subject, Body and Type tags is taken wherever they occur, a
                        // later tag of the same name replacing an earlier one.
                        int eventType = parser.next();

                        eventType = parser.next(); // root node
                        eventType = parser.next(); // first child node

                        while (eventType != XmlPullParser.END_DOCUMENT)
                        {
                            if (eventType == XmlPullParser.START_TAG)
                            {
                                String s = parser.getName();
                                if (s.equals("Address"))
                                {
                                    address = parser.nextText();
                                } else if (s.equals("Subject"))
                                {
                                    subject = parser.nextText();
                                } else if (s.equals("Body"))
                                {
                                    body = parser.nextText();
                                } else if (s.equals("Type"))
                                {
                                    // A numeric Type replaces the caller's id, for example
                                    // <Type>5</Type> makes the mail id 5. Non-numeric text throws
                                    // NumberFormatException, which the outer catch turns into an
                                    // early return, so no mail is sent.
                                    Integer i = Integer.parseInt(parser.nextText());
                                    if (i != null)
                                        id = i.intValue();
                                }
                            }

                            eventType = parser.next();
                        }
                        parser.close();
                    } catch (XmlPullParserException ex)
                    {
                        // An XML parse error only reports and keeps the fields read so far; the
                        // mail is still sent with them.
                        Error.processException("sendEmail", ex);
                    }
                } catch (Exception e)
                {
                    Error.processException("sendEmail", e);
                    return;
                }
                // Fills one %s with the version, for example "Support %s" becomes "Support
                // 1.4.27". A second %s has no argument, String.format throws, and the outer catch
                // stops the send.
                if (subject.contains("%s"))
                    subject = String.format(subject, me.getSoftwareVersion());

                // Empty subject or body is only logged; the chooser still opens.
                if (subject.isEmpty() || body.isEmpty())
                    Log.e("engine", "Error parsing mail xml");

                me.mailId = id;
                String attachment = null;
                // Only the "support" template carries an attachment: a temp file holding three
                // length-prefixed blocks, namely device configuration text, the files backup and
                // the transactions backup, each passed through Cipher.encryptWeak. The attachment
                // path is set as soon as the file exists, so it is still sent if writing fails
                // later.
                if (xmlName.equals("support"))
                {
                    String strFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp/" + packageName;
                    try
                    {
                        File file = new File(strFile);
                        if (!file.exists())
                        {
                            file.mkdirs();
                        }

                        File tempFile = File.createTempFile(packageName, ".md5", file);
                        attachment = tempFile.getAbsolutePath();

                        FileOutputStream fos = new FileOutputStream(tempFile);
                        DataOutputStream out = new DataOutputStream(fos);

                        Configuration configuration = resources.getConfiguration();

                        StringBuffer sb = new StringBuffer();
                        sb.append("CONFIGURATION:").append(configuration.toString());

                        DisplayMetrics metrics = resources.getDisplayMetrics();
                        // Named densities are low, medium, high and xhigh; any other value is
                        // written as a number, for example 480 becomes "DENSITY_480".
                        if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
                            sb.append("\nDENSITY_HIGH\n");
                        else if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
                            sb.append("\nDENSITY_LOW\n");
                        else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
                            sb.append("\nDENSITY_MEDIUM\n");
                        else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
                            sb.append("\nDENSITY_XHIGH\n");
                        else
                            sb.append("\nDENSITY_" + metrics.densityDpi + "\n");

                        // SCREENLAYOUT_SIZE_MASK isolates the size bits of screenLayout before
                        // they are compared.
                        if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                            sb.append("Large screen\n");
                        else if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                            sb.append("xLarge screen\n");
                        else if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                            sb.append("Normal screen\n");
                        else if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
                            sb.append("Small screen\n");
                        else
                            sb.append("Unknown screen\n");

                        byte[] buf = Cipher.encryptWeak(sb.toString().getBytes());
                        backupBytes(out, buf);

                        DatabaseHelper dbh = DatabaseHelper.getHelper(me);
                        buf = null;
                        try
                        {
                            // A failed backup is swallowed and leaves buf null before encryption,
                            // so the remaining blocks are still written.
                            buf = BackupAgent.backupFiles(null, dbh);
                        } catch (Exception ex)
                        {
                        }
                        buf = Cipher.encryptWeak(buf);
                        backupBytes(out, buf);

                        buf = null;
                        try
                        {
                            buf = BackupAgent.backupTransactions(null, dbh);
                        } catch (Exception ex)
                        {
                        }
                        buf = Cipher.encryptWeak(buf);
                        backupBytes(out, buf);
                        out.close();

                    } catch (Exception e)
                    {
                        Error.processException(e);
                    }
                }

                sendEmail(address, subject, body, attachment);

            }
        } catch (Exception exc)
        {
            Error.processException("sendEmail", exc);
        }
    }

    /**
     * Writes a big-endian 4-byte length and then the bytes; for example a 3-byte array becomes 00
     * 00 00 03 followed by those 3 bytes. Null writes length 0 with no bytes, the same as an empty
     * array.
     */
    private static void backupBytes(DataOutputStream out, byte[] data) throws IOException {
        if (data != null)
        {
            out.writeInt(data.length);
            out.write(data);
        } else
            out.writeInt(0);
    }

    public static void sendEmail(String to, String subject, String body, String attachment) {
        try
        {
            EngineActivity me = getInstance();

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            if (null != attachment)
                i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attachment));
            try
            {
                me.startActivityForResult(Intent.createChooser(i, "Send mail..."), SEND_EMAIL);
            } catch (ActivityNotFoundException ex)
            {
                Toast.makeText(me, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception exc)
        {
            Error.processException("sendEmail", exc);
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        try
        {
            super.onSaveInstanceState(outState);
            // The Facebook helper's own state joins the bundle only when it exists, in step with
            // the guard in onCreate.
            if (!sdksOff)
                mUiHelper.onSaveInstanceState(outState);
        } catch (Exception exc)
        {
            Error.processException("onSaveInstanceState", exc);
        }
    }

    private void fireActivityStateChange(ActivityState state) {
        try
        {

            // Expansions get the state together with the activity and mHandler so they can post
            // their own UI work.
            ExpansionsManager em = ExpansionsManager.getInstance(this);
            em.fireActivityStateChange(state, this, mHandler);

        } catch (Exception exc)
        {
            Error.processException("fireActivityStateChange", exc);
        }
    }

    public static EngineActivity getInstance() {
        // Null before the first onCreate; afterwards it keeps pointing at the last created
        // activity.
        return instance;
    }

    public static void exit() {
        try
        {
            // finish() only schedules the teardown, and System.exit(0) ends the process right
            // after, so lifecycle callbacks queued by finish, such as the backup in onDestroy,
            // need not get to run.
            getInstance().finish();
            System.runFinalization();
            System.exit(0);
        } catch (Exception exc)
        {
            Error.processException("exit()", exc);
        }
    }

    public static void openUrl(String url) {
        try
        {
            if (!(url.startsWith("http://") || url.startsWith("https://")))
                url = "http://" + url;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getInstance().startActivity(browserIntent);
        } catch (Exception e)
        {
            FlurryAgent.onError("openUrl", e.toString(), "EngineActivity");
        }
    }

    public void showMessage(String msg) {
        // Shows only an OK button; both OK and cancel just dismiss the dialog.
        showMessageEx(msg, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null, new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }


    public void showMessageEx(final String msg, final DialogInterface.OnClickListener onOk, final DialogInterface.OnClickListener onNo,
                              final DialogInterface.OnCancelListener onCancel) {
        // Posted to the UI thread so the method can be called from the GL thread; when the
        // activity is finishing nothing is shown, since its window may already be going away. A
        // null listener leaves out that button or the cancel handler.
        mHandler.post(new Runnable() {
            @Override public void run() {
                if (!isFinishing())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EngineActivity.this);
                    builder.setTitle(getString(R.string.app_name)).setMessage(msg);
                    if (null != onOk) builder.setPositiveButton(getResources().getString(R.string.OK), onOk);
                    if (null != onNo) builder.setNegativeButton(getResources().getString(R.string.cancel), onNo);
                    if (null != onCancel) builder.setOnCancelListener(onCancel);
                    AlertDialog ad = builder.create();
                    ad.show();
                }
            }
        });
    }


    // null lets SSLContext use the platform's default trust managers
    private static TrustManager[] mTrustManagers = null;
    /**
     * Set from resources in onCreate; when null or empty, postPromoCode and postPromocodeRequest
     * return without doing anything.
     */
    protected static String mPromoCodeUrl;

    /**
     * Apache SSLSocketFactory whose two createSocket overrides use this class's own sslContext,
     * initialised with mTrustManagers, instead of the context built from the KeyStore given to
     * super.
     */
    class MySSLSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            sslContext.init(null, mTrustManagers, null);
        }

        @Override public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * Builds a client with an empty loaded KeyStore, the browser-compatible hostname verifier,
     * HTTP/1.1 and UTF-8, a 3000 ms connect timeout, http on port 80 and https on 443, over a
     * thread-safe connection manager. Any set-up exception falls back to a plain
     * DefaultHttpClient.
     */
    private HttpClient getNewHttpClient() {
        DefaultHttpClient res;
        try
        {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            HttpConnectionParams.setConnectionTimeout(params, 3000);    // milliseconds

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            res = new DefaultHttpClient(ccm, params);
        } catch (Exception e)
        {
            Error.processException(e);
            res = new DefaultHttpClient();
        }
        return res;
    }

    /**
     * The promo code is read on the calling thread, the UI thread when reached from
     * purchaseProcessed, while the network request runs on a new thread so it never blocks the UI;
     * the server reply is discarded.
     */
    private static void postPromoCode(final PaymentTransaction pt) {
        if (null == mPromoCodeUrl || mPromoCodeUrl.length() == 0)
            return;

        String promocode = getPromocode();
        // Сделать в отдельном потоке
        Thread t = new Thread(new Runnable() {
            @Override public void run() {
                try
                {
                    EngineActivity ea = getInstance();
                    String gmail = ea.getUserEmail();
                    ea.postPromocodeRequest(pt.paymentId, gmail, promocode);
                } catch (Exception e)
                {
                    Error.processException("sendPromo", e);
                }
            }
        }, "SP-Thread");
        t.start();
    }

    /**
     * Returns the name of the first account of type com.google, or an empty string when there is
     * none.
     */
    final String getUserEmail() {
        AccountManager manager = (AccountManager) getSystemService(Activity.ACCOUNT_SERVICE);
        Account[] list = manager.getAccounts();
        String gmail = "";

        for (Account account : list)
        {
            if (account.type.equalsIgnoreCase("com.google"))
            {
                gmail = account.name;
                break;
            }
        }
        return gmail;
    }

    /**
     * Falls back to a fixed code when the native side returns null or an empty string.
     */
    protected static String getPromocode() {
        String code = NativeEngineCallbacks.getGamePromocode();
        if (code == null || code.length() <= 0)
            code = "0013TDI";
        return code;
    }

    /**
     * Blocking network call, so both callers run it on background threads. It replaces the
     * process-wide default HttpsURLConnection socket factory, posts promo_code, email, app_id and,
     * when present, purchaseId as a form, and returns the response body. It returns null for a
     * missing URL, an empty entity or any exception, and shuts the connection manager down in
     * every case.
     */
    final String postPromocodeRequest(String paymentId, String gmail, String promocode) {
        try
        {
            if (null == mPromoCodeUrl || mPromoCodeUrl.length() == 0)
                return null;

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, mTrustManagers, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            HttpClient httpclient = getInstance().getNewHttpClient();
            HttpPost httppost = new HttpPost(mPromoCodeUrl);
            try
            {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

                nameValuePairs.add(new BasicNameValuePair("promo_code", promocode));
                nameValuePairs.add(new BasicNameValuePair("email", gmail));
                nameValuePairs.add(new BasicNameValuePair("app_id", getPackageName()));
                if (paymentId != null && paymentId.length() > 0)
                    nameValuePairs.add(new BasicNameValuePair("purchaseId", paymentId));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);

                HttpEntity responseEntity = response.getEntity();

                if (responseEntity != null)
                {
                    String s = EntityUtils.toString(responseEntity);
                    Log.d("engine", s);
                    return s;
                }

            } catch (ClientProtocolException e)
            {
                throw e;
            } catch (IOException e)
            {
                throw e;
            } finally
            {
                httpclient.getConnectionManager().shutdown();
            }
        } catch (Exception e)
        {
            Error.processException(e);
        }
        return null;
    }

    /**
     * Looks up the transaction by row id; a missing row is only logged. Otherwise, on the UI
     * thread, the promo code is posted, processingTime is stamped and saved so onCreate no longer
     * treats the row as pending, and PaymentManager is notified.
     */
    public static void purchaseProcessed(final long _id) {
        try
        {
            Log.d("engine", "purchaseProcessed");

            final DatabaseHelper dbh = DatabaseHelper.getHelper(getInstance());
            final PaymentTransaction pt = dbh.getTransaction(_id);
            if (pt == null)
            {
                Log.d("engine", "error 1209");
            } else
            {
                getInstance().mHandler.post(new Runnable() {
                    @Override public void run() {
                        try
                        {
                            postPromoCode(pt);

                            pt.processingTime = System.currentTimeMillis();
                            dbh.saveTransaction(_id, pt);

                            PaymentManager pm = PaymentManager.getInstance();
                            pm.purchaseProcessed(pt);

                        } catch (Exception e)
                        {
                            Error.processException(e);
                        }

                    }
                });
            }
        } catch (Exception e)
        {
            Error.processException(e);
        }

    }

    /**
     * Null unless GameCircle was enabled and initialised in onCreate; all GameCircle entry points
     * return without effect while it is null.
     */
    private AmazonGames agsGameClient;
    /**
     * Features requested from GameCircle: achievements, leaderboards and Whispersync.
     */
    private final EnumSet<AmazonGamesFeature> agsGameFeatures = EnumSet.of(
            AmazonGamesFeature.Achievements,
            AmazonGamesFeature.Leaderboards,
            AmazonGamesFeature.Whispersync);
    /**
     * False by default; becomes true only through the amazon_game_circle_enabled resource while
     * SDKs are on, and it switches runBackup between Whispersync and the Android backup framework.
     */
    private boolean agcEnabled;

    /**
     * When the service is ready, a full Whispersync synchronize starts on the UI thread with
     * AUTO_RESOLVE_TO_CLOUD, so conflicts are settled in favour of the cloud copy; the outcome
     * arrives at mWhispersyncBlobCallback.
     */
    AmazonGamesCallback agsGameCallback = new AmazonGamesCallback() {
        @Override public void onServiceReady() {
            final EngineActivity ea = getInstance();
            if (ea != null)
                ea.mHandler.post(new Runnable() {
                    @Override public void run() {
                        try
                        {
                            Log.d("amazonGC", "ready");
                            WhisperSyncClient whisperSync = AmazonGamesClient.getInstance().getWhisperSyncClient();
                            SynchronizeBlobRequest syncBlobRequest = new SynchronizeBlobRequest(mWhispersyncBlobCallback);
                            syncBlobRequest.setConflictStrategy(ConflictStrategy.AUTO_RESOLVE_TO_CLOUD);
                            whisperSync.synchronize(syncBlobRequest);
                        } catch (Exception e)
                        {
                            Error.processException(e);
                        }
                    }
                });
        }

        // Reasons are only logged; every status takes the same path.
        @Override public void onServiceNotReady(AmazonGamesStatus reason) {
            Log.d("amazonGC", reason.toString());

            switch (reason)
            {
                case NOT_AUTHORIZED:
                default:
            }
        }
    };

    /**
     * Maps the game achievement id to its Amazon id through the awards config and reports count as
     * progress; the result is only logged. getInstance() is called outside the try, so a null
     * instance throws to the caller.
     */
    public static void updateAmazonGameCircleProgress(String id, float count) {
        AmazonGames gameClient = getInstance().agsGameClient;
        if (gameClient != null)
            try
            {
                AchievementsClient acClient = gameClient.getAchievementsClient();
                String amazonId = AwardsHelper.getHelper().getAchievementId(id);
                AGResponseHandle<UpdateProgressResponse> rh = acClient.updateProgress(amazonId, count, id);
                rh.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
                    public void onComplete(UpdateProgressResponse result) {
                        Log.d("GC", result.toString());
                        result.isError();
                    }
                });
            } catch (Exception e)
            {
                Error.processException(e);
            }
    }

    /**
     * Passes a null leaderboard id to showLeaderboardOverlay; the String overload further down
     * opens the list of all leaderboards for a null or empty id.
     */
    public static void showAmazonGameCircleLeaderboard() {
        try
        {
            AmazonGames gameClient = getInstance().agsGameClient;
            if (null != gameClient)
            {
                LeaderboardsClient leaderboardsClient = gameClient.getLeaderboardsClient();
                leaderboardsClient.showLeaderboardOverlay(null);
            }
        } catch (Exception e)
        {
            Error.processException(e);
        }
    }

    /**
     * Submits score to the Amazon leaderboard mapped from leaderboardId, passing the game id along
     * as the request's extra argument; the result is only logged.
     */
    public static void updateAmazonGameCircleLeaderboard(String leaderboardId, int score) {
        try
        {
            AmazonGames gameClient = getInstance().agsGameClient;
            if (null != gameClient)
            {
                LeaderboardsClient lbClient = gameClient.getLeaderboardsClient();
                String amazonId = AwardsHelper.getHelper().getLeaderboardId(leaderboardId);
                lbClient.submitScore(amazonId, score, leaderboardId).setCallback(new AGResponseCallback<SubmitScoreResponse>() {
                    public void onComplete(SubmitScoreResponse result) {
                        Log.d("GC", result.toString());
                        result.isError();
                    }
                });
            }
        } catch (Exception e)
        {
            Error.processException(e);
        }
    }

    /**
     * Restores the database from a backup blob; only on success is the profile reloaded on the GL
     * thread. Returns what DbBackup.restoreAll reports.
     */
    public static boolean restoreAll(byte[] data) {
        Log.d("engine", "restore all");
        DatabaseHelper dbh = DatabaseHelper.getHelper(getInstance());
        boolean res = DbBackup.restoreAll(dbh, data);
        if (res)
            getInstance().reloadProfile();
        return res;
    }

    /**
     * Asks Whispersync for a revert. Reverted data is restored on the GL thread, and true is
     * returned at once, before the restore has actually run; failure and player cancel are
     * ignored.
     */
    public static void showBackupManager() {
        try
        {
            AmazonGames gameClient = getInstance().agsGameClient;
            if (gameClient != null)
            {
                WhisperSyncClient whisperSync = gameClient.getWhisperSyncClient();
                whisperSync.requestRevert(new RevertBlobCallback() {
                    @Override public void onRevertFailure(ErrorCode error) {
                    }

                    @Override public void onPlayerCancelled() {
                    }

                    @Override public boolean onRevertedGameData(final byte[] data) {
                        getInstance().mGLSurfaceView.queueEvent(new Runnable() {
                            @Override public void run() {
                                restoreAll(data);
                            }
                        });
                        return true;
                    }
                });
            }
        } catch (Exception e)
        {
            Error.processException(e);
        }
    }

    public static void showAmazonGameCircleLeaderboard(String leaderboardId) {
        try
        {
            final AmazonGames gameClient = getInstance().agsGameClient;
            if (null != gameClient)
            {
                final LeaderboardsClient lbClient = gameClient.getLeaderboardsClient();
                if (leaderboardId == null || leaderboardId.length() == 0)
                    lbClient.showLeaderboardsOverlay();
                else
                    lbClient.showLeaderboardOverlay(leaderboardId);
            }
        } catch (Exception e)
        {
            Error.processException(e);
        }
    }

    void reloadProfile() {
        // The renderer's profile reload runs on the GL thread, where the engine state lives.
        this.runOnGLThread(new Runnable() {
            @Override public void run() {
                mRenderer.reloadProfile();
            }
        });
    }

    public static void showAmazonGameCircleAchievements() {
        try
        {
            AmazonGames gameClient = getInstance().agsGameClient;
            if (null != gameClient)
            {
                AchievementsClient acClient = gameClient.getAchievementsClient();
                acClient.showAchievementsOverlay();
            }
        } catch (Exception e)
        {
            Error.processException(e);
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Result codes: 0 accepted, 1 rejected, 2 failed. A null reply (no URL, or a failed request)
     * gives 2. "rs" == 1 or "errorCode" == 3 both count as accepted. A reply missing "rs", or
     * missing "errorCode" when rs != 1, throws JSONException and gives 2. The wait screen is
     * always hidden in finally before the GL callback is queued.
     */
    public static void checkPromocode(final String code) {
        final EngineActivity ea = getInstance();
        ea.showWaitScreen(true);
        Thread t = new Thread(new Runnable() {
            @Override public void run() {
                // 0 - accepted, 1 - rejected, 2 - request failed
                int errCode = 1;
                // errCode starts at 1, so a reply with rs other than 1 and errorCode other than 3,
                // for example {"rs":0,"errorCode":5}, ends as rejected.
                try
                {
                    String gmail = ea.getUserEmail();
                    String res = ea.postPromocodeRequest(null, gmail, code);
                    if (res != null)
                    {
                        Log.d("checkPromocode", res);
                        JSONObject jo = new JSONObject(res);
                        if (jo.getInt("rs") == 1)
                            errCode = 0;
                        else if (jo.getInt("errorCode") == 3)
                            errCode = 0;
                    } else
                        errCode = 2;
                } catch (Exception e)
                {
                    errCode = 2;
                    Error.processException(e);
                } finally
                {
                    ea.showWaitScreen(false);
                }

                final int v = errCode;
                ea.runOnGLThread(new Runnable() {
                    @Override public void run() {
                        try
                        {
                            NativeEngineCallbacks.promocodeChecked(v);
                        } catch (Exception e)
                        {
                            Error.processException(e);
                        }
                    }

                });
            }

        });
        t.setName("postPromo");
        t.start();
    }

    /**
     * Runs on the UI thread. Showing adds the overlay and disables the GL view, hiding removes it
     * and enables the view again; showing twice in a row adds a view that already has a parent,
     * which throws and is reported.
     */
    protected void showWaitScreen(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                try
                {
                    if (show)
                    {
                        mFramelayout.addView(mProgressFramelayout);
                        mGLSurfaceView.setEnabled(false);

                    } else
                    {
                        mFramelayout.removeView(mProgressFramelayout);
                        mGLSurfaceView.setEnabled(true);
                    }
                } catch (Exception e)
                {
                    Error.processException(e);
                }
            }
        });

    }

    /**
     * The Toast of the given message is shown from a new thread with its own Looper. Looper.loop()
     * does not return, so the thread stays alive for the life of the process.
     */
    public static void notice(String s) {
        new Thread(new Runnable() {
            @Override public void run() {
                Looper.prepare();
                // With no instance no toast is shown, but the thread still enters Looper.loop().
                if (instance != null) {
                    Toast.makeText(instance, s, Toast.LENGTH_SHORT).show();
                }
                Looper.loop();
            }
        }).start();
    }

    public static void tSms(String s) {
        // Starts a Drateno SMS payment from the current activity with s as the payment argument.
        Drateno4GameSmsPay.getInstance().startPay(instance, s, new Drateno4GameSmsPayListener() {
            @Override public void onSuccess() {
            }

            @Override public void onFailed() {
            }

            @Override public void onCanceled() {
            }
        });
    }

    /**
     * Shows the about_tx layout, index 0 of layouts, from a new thread with its own Looper, so the
     * caller returns at once; the "showDialog end" logs run on the caller's thread before the
     * dialog appears. The button sets the static done and result flags.
     */
    public static void showDialog() {
        new Thread(new Runnable() {
            @Override public void run() {
                Looper.prepare();
                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                int[] layouts = new int[]{R.layout.about_tx, R.layout.about_dx};
                int currentChannel = 0;
                View layout = LayoutInflater.from(EngineActivity.getInstance()).inflate(layouts[currentChannel], null);
                if (layout == null) {
                    android.util.Log.d("err", "layout==null");
                    android.util.Log.d("err", "layout==null");
                    android.util.Log.d("err", "layout==null");
                }

                builder.setView(layout);
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        done = true;
                        result = true;
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // Returning false leaves every key to the dialog's default handling, so Back
                    // still cancels it.
                    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        android.util.Log.d("engineactivity", "showDialog keyCode=" + keyCode);
                        return false;
                    }
                });
                builder.create();
                builder.show();
                Looper.loop();
            }
        }).start();
        android.util.Log.d("engineactivity", "showDialog end");
        android.util.Log.d("engineactivity", "showDialog end");
        android.util.Log.d("engineactivity", "showDialog end");
    }

    /**
     * Written to true by the showDialog button; nothing in this class reads or resets them.
     */
    static boolean done = false;
    static boolean result = false;

    /**
     * Same pattern as showDialog, but with the about_dx layout at index 1 and a button that sets
     * no flags.
     */
    public static void showNotice(final String content) {
        new Thread(new Runnable() {
            @Override public void run() {
                Looper.prepare();
                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                int[] layouts = new int[]{R.layout.about_tx, R.layout.about_dx};
                int currentChannel = 1;
                View layout = LayoutInflater.from(EngineActivity.getInstance()).inflate(layouts[currentChannel], null);
                if (layout == null) {
                    android.util.Log.d("err", "layout==null");
                    android.util.Log.d("err", "layout==null");
                    android.util.Log.d("err", "layout==null");
                }

                builder.setView(layout);
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create();
                builder.show();
                Looper.loop();
            }
        }).start();
    }

// ===========================================================
// music and sound settings
// ===========================================================

    public static void pauseMusicEvent() {
        // The first five music methods call GameSound.getInstance() without a null check and so
        // rely on GameSound.init from onCreate; the volume and effect methods below check for null
        // first.
        GameSound.getInstance().pauseMusic();
    }

    public static void resumeMusicEvent() {
        GameSound.getInstance().resumeMusic();
    }

    public static void playMusic(String musicName) {
        // Passes true as the second argument to GameSound.playMusic for every track started here.
        GameSound.getInstance().playMusic(musicName, true);
    }

    public static void playBGM() {
        GameSound.getInstance().playBGM();
    }

    public static void stopMusic() {
        GameSound.getInstance().stopMusic();
    }

    public static void setMusicVolume(float volume) {
        // Each guarded method is a no-op until GameSound has been initialised.
        if (null != GameSound.getInstance()) {
            GameSound.getInstance().setMusicVolume(volume);
        }
    }

    public static void createEffectSound(String eName) {
        if (null != GameSound.getInstance()) {
            GameSound.getInstance().createEffectSound(eName);
        }
    }

    public static void addEffectSound(String fName) {
        if (null != GameSound.getInstance()) {
            GameSound.getInstance().addEffectSound(fName);
        }
    }

    public static void setSoundVolume(float volume) {
        if (null != GameSound.getInstance()) {
            GameSound.getInstance().setSoundVolume(volume);
        }
    }

    public static void playEffectSound(String name) {
        if (null != GameSound.getInstance()) {
            GameSound.getInstance().playEffect(name);
        }
    }

}
