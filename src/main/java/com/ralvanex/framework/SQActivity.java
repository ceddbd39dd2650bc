/*
 * Hosts a native engine inside a GL surface view and forwards Android lifecycle events, launch
 * URLs, intent extras, referrals, push tokens and device identifiers to native methods. Apart from
 * nativeOnCreate, each native call is wrapped in a Runnable and queued on the GL view through
 * postToGLThread or safePostToGLThread, so native code runs off the UI thread. A static weak
 * reference to the current activity, plus a live-instance counter, lets static helpers reach the
 * live activity and drop work once doDestroy clears that reference. Teardown is split into doStop
 * and doDestroy: a finishing activity runs both from onPause, and onStop and onDestroy call them
 * only when not finishing. Static entry points also let other code show or hide the soft keyboard
 * and step the media volume.
 */
package com.ralvanex.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralvanex.framework.billing.SQBilling;
import com.ralvanex.framework.gcm.GCMRegisterService;
import com.ralvanex.framework.graphics.SQGLSurfaceView;
import com.ralvanex.framework.imagepicker.ImagePicker;
import com.ralvanex.framework.resources.FileSystem;
import com.ralvanex.framework.resources.SQFileProvider;
import com.ralvanex.framework.utils.JsonUtils;
import com.ralvanex.framework.utils.LOG;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONObject;
import org.odinmobile.android.ODIN;

public abstract class SQActivity extends Activity {

    /**
     * Counts live activities: incremented in onCreate and decremented in every onDestroy. Creating
     * one while another exists only logs an error, and creating one while two exist throws an
     * Error.
     */
    private static int m_instance_count = 0;

    /// единственный созданный SQActivity
    private static WeakReference<SQActivity> m_instance = new WeakReference<SQActivity>(null); ///< ссылка на себя

    /**
     * Null until onCreate builds the wrapper and again after doDestroy disposes it.
     */
    public SQBilling billing() { return m_billing; }

    /**
     * Returns null before the first onCreate, after doDestroy clears the reference, or once the
     * activity has been collected, so every caller must check for null.
     */
    public static SQActivity getInstance() { return m_instance.get(); }

    /**
     * Created in onCreate and set to null in doDestroy; postToGLThread silently drops runnables
     * while it is null.
     */
    protected SQGLSurfaceView m_glView = null; ///< экземпляр gl view класса
    private SQBilling m_billing = null; ///< класс-обертка для InAppBilling
    /**
     * Set in onCreate and nulled in doDestroy; startTextInput and stopTextInput use it.
     */
    private InputMethodManager m_imm = null;
    /**
     * Kept so doDestroy can unregister the auto-rotate settings observer that onCreate registers.
     */
    private ContentObserver m_settings_observer = null;
    /**
     * Compared by reference in onStart, not by content, to decide whether the current intent is
     * new.
     */
    private Intent m_handled_intent = null;

    /**
     * Polls until OpenUDID_manager reports it is initialized, rescheduling itself on the main
     * looper every 100 ms, then hands the id to native. It uses safePostToGLThread, so the id is
     * dropped if no activity is live when the poll succeeds.
     */
    final Runnable m_openudid_get_func = new Runnable() {
        public void run(){
            if (OpenUDID_manager.isInitialized()) {
                final String openudid = OpenUDID_manager.getOpenUDID();
                SQActivity.safePostToGLThread(new Runnable() {
                    public void run(){
                        nativeSetOpenUDID(openudid);
                    }
                });
            } else {
                LOG.WARN("OpenUDID не проинициализирован, пытаемся получить его позже.");
                new Handler(getMainLooper()).postDelayed(m_openudid_get_func, 100);
            }
        }
    };


    /**
     * Empty hook that subclasses can override.
     */
    public void playClickSound() {}

    /**
     * Maps null and the three listed placeholder strings to an empty string and returns any other
     * value unchanged. For example, "0" and "unknown" both give "", while an empty input simply
     * stays empty.
     */
    protected String convertValidUD(String in) {
        if (in == null || in.equals("000000000000000") || in.equals("0") || in.equals("unknown")) {
            return "";
        }
        else {
            return in;
        }
    }

    public String getAndroidSerial() {
        String androidSerial = "";
        try  {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // Reads the SERIAL field through reflection and only on GINGERBREAD or later; on
                // older versions the empty default is kept. Any exception, including a
                // NullPointerException from a null field value, is logged and the result stays
                // empty.
                Field field = Class.forName("android.os.Build").getDeclaredField("SERIAL");
                if (field != null) {
                    if (!field.isAccessible())
                        field.setAccessible(true);
                    androidSerial = field.get(Build.class).toString();
                    LOG.INFO("[platform] androidSerial: '" + androidSerial + "'");
                }
            }

        } catch (Exception e) {
            LOG.INFO("[platform] androidSerial error: " + e);
        }
        return convertValidUD(androidSerial);
    }

    public String getMacAddressForWifi() {
        String macAddress = "";
        try {
            // A null connection info or MAC value throws inside the try, and the catch leaves the
            // result empty. A valid MAC in colon-separated form comes back upper-cased with the
            // colons removed.
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            macAddress = wm.getConnectionInfo().getMacAddress().toUpperCase();
            macAddress = macAddress.replaceAll(":", "");
        } catch (Exception e) {
            LOG.INFO("[platform] getMacAddressForWifi error: " + e);
        }
        return convertValidUD(macAddress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before log setup and before super.onCreate, so it is the first thing done on
        // creation.
        nativeOnCreate();

        // инициализация логов
        LOG.nativeSetLogDirectoryPath(FileSystem.getStoragePath(getApplicationContext()));
        LOG.nativeCreateLogFile();

        LOG.INFO("SQActivity Create (" + String.valueOf(m_instance_count) + ")...");

        super.onCreate(savedInstanceState);

        // создаем только один экземпляр
        if (m_instance_count == 1) {
            LOG.ERROR("Повторное создание SQActivity!");
        } else if (m_instance_count > 1) {
            throw new Error("Превышено количество одновременных экземпляров SQActivity!");
        }
        // The counter is checked before it is incremented, so the first activity sees 0 and passes
        // silently.
        m_instance_count++;
        // Replacing the WeakReference object makes any work queued through safeRunOnUiThread for
        // the previous activity fail its identity check and be dropped.
        m_instance = new WeakReference<SQActivity>(this);

        // requestWindowFeature must be called before setContentView below, or the platform throws.
        Window window = getWindow();

        // полноэкранный режим без заголовка, экран не гаснет
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // делаем наши вьюхи
        m_glView = new SQGLSurfaceView(this);
        setContentView(m_glView);

        // идентификаторы устройства
        final String odinmobile = ODIN.getODIN1(this);
        final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Queued only after m_glView exists, otherwise postToGLThread would drop it.
        // getAndroidSerial and getMacAddressForWifi are evaluated inside the runnable, so they run
        // on the GL thread.
        postToGLThread(new Runnable() {
            public void run(){
                nativeSetOsVersion(Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL, getAndroidSerial(), getMacAddressForWifi(), Build.MANUFACTURER);
                nativeSetIdentifiers(odinmobile, android_id);
            }
        });

        // инициализация openudid
        if (! OpenUDID_manager.isInitialized()) {
            // Sync is started only once per process; the poll on the next line then runs
            // immediately and retries every 100 ms until the id is ready.
            OpenUDID_manager.sync(this.getApplicationContext());
        }
        m_openudid_get_func.run();

        // попытка получить android advertising id
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // getAdvertisingIdInfo blocks and throws on the main thread, so it runs on its own
            // thread. A failure or null id sends nothing, and a result that arrives after
            // doDestroy is dropped by safePostToGLThread.
            new Thread(new Runnable() {
                public void run() {
                    AdvertisingIdClient.Info ai = null;
                    try {
                        ai = AdvertisingIdClient.getAdvertisingIdInfo(SQActivity.this);
                    } catch (Exception e) {
                        LOG.ERROR("Ошибка получения advertising id: " + e.toString());
                    }
                    if (ai != null) {
                        final String adv_id = ai.getId();
                        if (adv_id != null) {
                            LOG.INFO("Получен advertising id: " + adv_id);
                            safePostToGLThread(new Runnable() {
                                public void run() {
                                    nativeSetAdvId(adv_id);
                                }
                            });
                        }
                    }
                }
            }).start();
        }

        CookieSyncManager.createInstance(this);

        // для покупок внутри видеоигры (In-app billing)
        m_billing = new SQBilling();

        // для показа/скрытия виртуальной клавиатуры текстового ввода
        m_imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // регистрируем приемник для получения токена GCM
        if (checkPlayServices(true)) {
            // Registered only when Play services is available, and the boolean records this so
            // doDestroy unregisters only a receiver that was actually registered. Passing true
            // shows the resolution dialog when the error is user-resolvable.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    m_gcm_registration_receiver,
                    new IntentFilter(Config.IntentAction.GCM_REGISTRATION_COMPLETE)
            );
            m_gcm_registration_receiver_registered = true;
        } else {
            m_gcm_registration_receiver_registered = false;
        }

        // The Handler is bound to the thread running onCreate, the main thread, so onChange and
        // configureOrientation run on the UI thread whenever the auto-rotate setting changes.
        ContentObserver settingsObserver = new ContentObserver(new Handler()) {
            public void onChange(boolean selfChange) {
                configureOrientation();//здесь ориентация меняется
            }
        };
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, settingsObserver);
        m_settings_observer = settingsObserver;

        // запускаем сервис получения gcm token
        if (checkPlayServices(false)) {
            // Passes false so a failed check does not show the error dialog a second time.
            startService(new Intent(this, GCMRegisterService.class));
        } else {
            LOG.INFO("[GCM] Не инициализируем, не поддерживается устройством.");
        }

        LOG.INFO("SQActivity Create done");
    }

    @Override
    protected void onStart() {
        LOG.INFO("SQActivity Start ...");
        super.onStart();

        // nativeOnStart is queued before the URL, push and referral posts below.
        postToGLThread(new Runnable() {
            public void run(){
                nativeOnStart();
            }
        });

        // Reads the intent that onNewIntent stored, so a relaunch with new data is handled on the
        // next start. A start with the intent already handled passes nothing again.
        boolean new_intent = getIntent() != m_handled_intent;
        // Recorded before the data and extras are read. Without this, every later start with the
        // same Intent object would send the URL and push payload to native again.
        m_handled_intent = getIntent();
        Uri intentUri = getIntent().getData();
        if (new_intent && intentUri != null) {
            final String url_str = intentUri.toString();
            postToGLThread(new Runnable() {
                public void run(){
                    nativeHandleUrl(url_str);
                }
            });
        }


        Bundle intentExtras = getIntent().getExtras();
        // Any extras on a new intent are treated as a push payload. If BundleToJsonString returns
        // false, nothing is sent.
        if (new_intent && intentExtras != null) {
            JSONObject packet = new JSONObject();
            if(JsonUtils.BundleToJsonString(intentExtras, packet)) {
                final String packet_string = packet.toString();
                postToGLThread(new Runnable() {
                    public void run() {
                        nativeProcessPushNotification(packet_string);
                    }
                });
            }
        }

        // Applied on every start as well as from the settings observer, so the lock matches the
        // current auto-rotate setting and display rotation.
        configureOrientation();

        push_referral();

        LOG.INFO("SQActivity Start done");
    }

    @Override
    protected void onResume() {
        LOG.INFO("SQActivity Resume ...");

        super.onResume();
        // Resume order is the reverse of onPause: the GL view resumes first, then nativeOnResume
        // is queued.
        m_glView.onResume();

        postToGLThread(new Runnable() {
            public void run(){
                nativeOnResume();
            }
        });

        LOG.INFO("SQActivity Resume done");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent gives onStart a different object from m_handled_intent, so the
        // relaunch data is forwarded.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        LOG.INFO("SQActivity Pause ... " + (isFinishing() ? "finishing" : "suspending"));

        // nativeOnPause is queued before the GL view is paused.
        postToGLThread(new Runnable() {
            public void run(){
                nativeOnPause();
            }
        });

        m_glView.onPause();
        super.onPause();

        LOG.INFO("SQActivity Pause done");

        // A finishing activity tears down here, and onStop and onDestroy then skip doStop and
        // doDestroy because isFinishing is true.
        if (isFinishing())
        {
            doStop();
            doDestroy();
        }
    }

    @Override
    protected void onStop()
    {
        LOG.INFO("SQActivity Stop ...");

        if(!isFinishing()) {
            doStop();
        }
        super.onStop();
        LOG.INFO("SQActivity Stop done");
    }

    protected void doStop()
    {
        // The log flush runs on the GL thread right after nativeOnStop, so anything native logs
        // while stopping is included.
        postToGLThread(new Runnable() {
            public void run(){
                nativeOnStop();
                // после остановки пишем все на диск
                LOG.nativeFlushLogFile();
            }
        });
    }

    @Override
    protected void onDestroy() {
        LOG.INFO("SQActivity Destroy ...");

        super.onDestroy();

        // Only a non-finishing destroy, such as one the system starts, reaches doDestroy here; the
        // finishing path already ran it from onPause.
        if(!isFinishing()) {
            doDestroy();
        }

        // Decremented on every destroy, whichever path did the teardown.
        m_instance_count--;
        LOG.INFO("SQActivity Destroy done (" + String.valueOf(m_instance_count) + ")");
    }

    protected static int instance_count() {
        return m_instance_count;
    }

    protected void doDestroy() {

        // The flag makes a repeat call skip unregistering.
        if (m_gcm_registration_receiver_registered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(m_gcm_registration_receiver);
            m_gcm_registration_receiver_registered = false;
        }

        m_imm = null;

        getContentResolver().unregisterContentObserver(m_settings_observer);

        m_billing.dispose();
        m_billing = null;

        // The view is hidden before its own onDestroy and then released. After this,
        // postToGLThread drops everything.
        m_glView.setVisibility(View.INVISIBLE);
        m_glView.onDestroy();
        m_glView = null;

        // Drops pending permission callbacks, so a result that arrives later finds no entry and
        // runs nothing.
        m_permissions_callbacks.clear();

        // после остановки пишем все на диск
        LOG.nativeFlushLogFile();

        // Clears the shared reference while it is this activity's, so getInstance returns null and
        // every safe* helper drops later work. A newer activity's reference stays.
        if (getInstance() == this) {
            m_instance.clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and opens a confirm dialog. Yes calls finish, which leads to the
        // finishing path in onPause. No, back and a touch outside only close the dialog because it
        // is cancelable.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LOG.INFO("Показываем диалог с запросом выхода из приложения");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.exit_title);
            builder.setMessage(R.string.exit_text);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LOG.INFO("Приложение завершает свою работу");
                            SQActivity.this.finish();
                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    });
            Dialog quit_dialog = builder.create();
            quit_dialog.setOwnerActivity(this);
            quit_dialog.show();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        // Both volume keys are consumed on every event, so the system does not also change the
        // volume. The up key acts on release and the down key acts on press.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    adjustVolumeUp();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    adjustVolumeDown();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    public static void adjustVolumeUp() {
        adjustVolume(+1);
    }

    public static void adjustVolumeDown() {
        adjustVolume(-1);
    }

    /**
     * Steps by a tenth of the stream maximum in integer math, truncated toward zero. With a
     * maximum of 15 the step is 15/10 = 1, so 7 goes to 8 or 6. With a maximum below 10 the step
     * is 0. Results below 0 are raised to 0, and the system volume UI is shown.
     */
    private static void adjustVolume(int direction) {
        SQActivity activity = SQActivity.getInstance();
        if (activity == null) { return; }

        AudioManager audio = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ;
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        int newVolume = currentVolume + direction * maxVolume / 10;
        newVolume = (newVolume < 0 ? 0 : newVolume);

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_SHOW_UI) ;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image-picker results are forwarded only when the result is RESULT_OK. Billing afterwards
        // receives every result while it still exists.
        if (requestCode == Config.IntentRequestCodes.IMAGEPICK_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                ImagePicker.onCamera();
            }
        }
        else if (requestCode == Config.IntentRequestCodes.IMAGEPICK_LIBRARY) {
            if (resultCode == Activity.RESULT_OK) {
                ImagePicker.onLibrary(data);
            }
        }
        if (m_billing != null) {
            m_billing.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean hasPermission(String permission) {
        int perm_state = ActivityCompat.checkSelfPermission(this, permission);
        return perm_state == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps request codes to callbacks. Entries are removed when their result arrives or cleared in
     * doDestroy.
     */
    private HashMap<Integer, Runnable> m_permissions_callbacks = new HashMap<Integer, Runnable>();
    /**
     * Post-incremented for each request, so codes start at 0 and do not repeat within one activity
     * instance.
     */
    private int m_next_permission_request_code = 0;

    public void requestSinglePermission(String permission, final Runnable callback) {
        // When already granted, the callback runs synchronously on the caller's thread. Otherwise
        // it runs later from onRequestPermissionsResult, and only if the permission was granted.
        if (hasPermission(permission)) {
            callback.run();
        } else {
            LOG.INFO("Запрос разрешения " + permission);
            int perm_request_code = m_next_permission_request_code++;
            m_permissions_callbacks.put(perm_request_code, callback);
            ActivityCompat.requestPermissions(this, new String[] {permission}, perm_request_code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removed before the results are checked, so a denied or cancelled request discards its
        // callback for good; an unknown code yields null.
        Runnable callback = m_permissions_callbacks.remove(requestCode);
        // An empty result array means the request was interrupted; it is logged and no callback
        // runs.
        if (grantResults.length < 1) {
            LOG.INFO("Получение разрешений отменено.");
        } else {
            boolean all_granted = true;
            for (int i=0; i<grantResults.length; ++i) {
                boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                LOG.INFO("Разрешение " + permissions[i] + (granted ? "" : " не") + " получено.");
                // A single denial clears all_granted, and the callback is then skipped.
                all_granted &= granted;
            }
            if (all_granted && callback != null) {
                callback.run();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LOG.WARN("Получено предупреждение о нехватке памяти: level " + String.valueOf(level));
    }

    /**
     * Implemented in native code. nativeOnCreate is called directly from onCreate; the rest are
     * called only from runnables queued to the GL thread.
     */
    private native void nativeOnCreate();

    private native void nativeOnStart();

    private native void nativeOnPause();

    private native void nativeOnReferral(String referral);

    private native void nativeOnResume();

    private native void nativeOnStop();

    private native void nativeProcessPushNotification(String msg_string);

    private native void nativeHandleUrl(String url_str);

    private native void nativeSetIdentifiers(String odinmobile, String android_id);

    private native void nativeSetOpenUDID(String lpszOpenUDID);

    private native void nativeSetAdvId(String adv_id);

    private native void nativeSetOsVersion(String version, String model, String android_serial, String wifi_mac, String manufacturer);

    private native void nativeSendMobileRegid(String mobile_regid);

    // Обновляем openudid на клиенте при запросе
    private String getOpenUDID () {
        // Starts the sync when it has not run, then returns whatever the manager currently holds.
        if (! OpenUDID_manager.isInitialized()) {
            OpenUDID_manager.sync(this);
        }
        return OpenUDID_manager.getOpenUDID();
    }

    private void configureOrientation() {
        // The setting defaults to 0 when absent. With auto-rotate on, the sensor picks either
        // landscape. Otherwise the current landscape is locked: reverse when the display is at
        // ROTATION_270, normal landscape for every other rotation.
        if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)==1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//ориентация определяется сенсором
        } else if(getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_270) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void push_referral() {
        // Cleared after posting, so each stored referral reaches native once. A null result does
        // nothing.
        String referral = ReferralReceiver.retrieveReferral(this);
        if (referral != null) {
            LOG.INFO("Получен реферрал: " + referral);
            final String referral_final = referral;
            postToGLThread(new Runnable() {
                public void run(){
                    nativeOnReferral(referral_final);
                }
            });
            ReferralReceiver.cleanReferral(this);
        }
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void onReferralReceive(Context context, Intent intent) {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // GCM \/
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private BroadcastReceiver m_gcm_registration_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A null or empty token is logged and ignored.
            String token = intent.getStringExtra("token");
            if ((token == null) || (token.length() == 0)) {
                LOG.ERROR("[GCM] Ошибка! Токен для пуш уведомлений пуст!");
                return;
            }
            LOG.INFO("[GCM] Получен токен mobile regid для пуш уведомлений: " + token);

            // Handed to whichever activity is current, which need not be the one that registered
            // the receiver.
            SQActivity inst = getInstance();
            if (inst == null) { return; }

            inst.onRegIdReceived(context, token);
        }
    };
    private boolean m_gcm_registration_receiver_registered = false;

    /**
     * Subclasses may override this. The default queues the token to native and drops it if no
     * activity is live.
     */
    protected void onRegIdReceived(Context context, final String token) {
        safePostToGLThread(new Runnable() {
            public void run(){
                nativeSendMobileRegid(token);
            }
        });
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. The dialog is shown only when requested and
     * when the error is user-resolvable, and its result returns through onActivityResult with
     * PLAY_SERVICES_REQUEST_CODE.
     */
    private boolean checkPlayServices(boolean should_show_error) {

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int connectionResult = api.isGooglePlayServicesAvailable(this);
        if (connectionResult != ConnectionResult.SUCCESS) {
            LOG.ERROR("Ошибка: google play services не поддерживаются устройством, код ошибки: " + connectionResult);
            if (should_show_error && api.isUserResolvableError(connectionResult)) {
                LOG.INFO("Предлагаем установить google play services...");
                api.getErrorDialog(this, connectionResult, PLAY_SERVICES_REQUEST_CODE).show();
            }
            return false;
        }
        return true;
    }
    private static final int PLAY_SERVICES_REQUEST_CODE = Config.IntentRequestCodes.GP_SERVICES_RESOLUTION_REQUEST;
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // GCM /\
    ////////////////////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Выполнение в GL
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Безопаности ради, выполнение вызова в UI и GL потоках - это разные вещи!
     * Если активити нет или она сменилась, то выполнение не произойдет!
     * */
    public static void safeRunOnUiThread(Runnable action) {
        // Captures the reference object rather than the activity. When the action runs, the check
        // below drops it if doDestroy cleared that reference or onCreate replaced it with a new
        // one.
        final WeakReference<SQActivity> old_activity = m_instance;
        final Runnable final_action = action;
        SQActivity activity = old_activity.get();
        if (activity == null) { return; }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SQActivity activity_now = getInstance();
                if ((activity_now == null) || (activity_now != old_activity.get())) { return; }
                final_action.run();
            }
        });
    }

    /**
     * Does nothing while m_glView is null, that is, before onCreate builds the view or after
     * doDestroy.
     */
    public void postToGLThread(Runnable r) {
        if (m_glView != null) m_glView.queueEvent(r);
    }

    /**
     * Follows the same null rule as postToGLThread.
     */
    public void postToGLThreadSync(Runnable r) {
        if (m_glView != null) m_glView.syncQueueEvent(r);
    }

    /**
     * Posts through the activity that is current at call time, which may be newer than the
     * caller's.
     */
    public static void safePostToGLThread(Runnable r) {
        SQActivity act = getInstance();
        if (act == null) return;
        act.postToGLThread(r);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // /Выполнение в GL
    ////////////////////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Ввод с виртуальной клавы
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void startTextInputFromNative(final String initial_text) {
        // Moves the call to the UI thread and checks the current activity again there before
        // touching the keyboard.
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                SQActivity act = SQActivity.getInstance();
                if (act != null)
                    act.startTextInput(initial_text);
            }
        });
    }

    public static void stopTextInputFromNative() {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                SQActivity act = SQActivity.getInstance();
                if (act != null)
                    act.stopTextInput();
            }
        });
    }

    /**
     * Needs m_glView and m_imm, which are set only between onCreate and doDestroy; the static
     * wrappers check for a live activity before calling this.
     */
    public void startTextInput(String initial_text) {
        m_glView.setInitialInputText(initial_text);
        m_imm.showSoftInput(m_glView, 0);
    }

    public void stopTextInput() {
        m_imm.hideSoftInputFromWindow(m_glView.getWindowToken(), 0);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // /Ввод с виртуальной клавы
    ////////////////////////////////////////////////////////////////////////////////////////////////////


    public Uri getUri(File file) {
        // Before JELLY_BEAN this returns a plain file URI. From that version on it returns a
        // content URI from SQFileProvider under its AUTHORITY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return Uri.fromFile(file);
        } else {
            return SQFileProvider.getUriForFile(this, SQFileProvider.AUTHORITY, file);
        }
    }
}
