/*
 * The main game activity, which ties its lifecycle to the native engine, ads, the game service,
 * social and analytics SDKs, the chat dialog and the gyroscope. Native callbacks are queued to the
 * GL thread with postToGLThread, while doDestroy queues native teardown through
 * m_glView.syncQueueEvent before releasing its helpers. Native code asks for orientation
 * listening, which registers the gyroscope; onPause unregisters it. m_selectedSensorType stays 0
 * whenever no listener is registered.
 */
package com.ralvanex.game;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.LOG;
import com.ralvanex.framework.utils.SystemPropertiesWrapper;
import com.ralvanex.game.ad.AdManager;
import com.ralvanex.game.chat.ChatDialog;
import com.ralvanex.game.gameservice.GameService;
import com.ralvanex.game.socialapi.FacebookImpl;
import com.ralvanex.game.socialapi.VkontakteImpl;
import com.ralvanex.game.statistics.Statistics;

import java.util.List;

public class PokerActivity extends SQActivity {
    public static PokerActivity getInstance() {
      // The cast throws ClassCastException if the current SQActivity is not a PokerActivity.
      return (PokerActivity)SQActivity.getInstance();
    }

    public GameService game_service()   { return m_game_service; }
    /**
     * Created with the object rather than in onCreate, so every lifecycle callback can use it
     * without a null check.
     */
    private AdManager m_ad_manager = new AdManager();
    private ChatDialog m_chat;
    private GameService m_game_service = null;
    
    private SensorManager m_sensorManager = null;
    /**
     * 0 means no listener is registered. Successful registration sets it to Sensor.TYPE_GYROSCOPE,
     * and onPause puts it back to 0.
     */
    private int m_selectedSensorType = 0;
    private final SensorEventListener m_sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor   sensor,   int   accuracy) {
            //method must be implemented
        }
        @Override
        public void onSensorChanged(SensorEvent  evt)    {
            // Readings with negative accuracy are ignored.
            if (evt.accuracy < 0)
               return;

            if (evt.sensor.getType() == m_selectedSensorType) {
                // Remaps the axes to the screen rotation. At ROTATION_0 x and y are values[1] and
                // values[0]; at ROTATION_90 they are values[0] and values[1]; at ROTATION_180 they
                // are -values[1] and -values[0]; at ROTATION_270 they are -values[0] and
                // -values[1]. z is always values[2].
                int rotation = getWindowManager().getDefaultDisplay().getOrientation();
                boolean reverted = rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_180;
                boolean swapped = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
                final int axis1 = swapped ? 1 : 0;
                // XOR with 1 picks whichever of axis 0 and 1 axis1 did not take.
                final int axis2 = axis1 ^ 1;
                final float x = reverted ? -evt.values[axis1] : evt.values[axis1];
                final float y = reverted ? -evt.values[axis2] : evt.values[axis2];
                final float z = evt.values[2];

                if (evt.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    postToGLThread(new Runnable() {
                        @Override
                        public void run() { nativeSetRotation(x, y, z); }
                    });
                }
            }
        }
        
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Worked out now, before the post, because the runnable runs later on the GL thread. A
        // count of 1 gives true.
        final boolean firstActivity = instance_count() < 2;
        postToGLThread(new Runnable() {
            @Override
            public void run() { nativeOnCreate(firstActivity); }
        });

        m_chat = new ChatDialog(this);
        m_chat.setOwnerActivity(this);

        m_sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        if (configurationInfo != null) {
           // reqGlEsVersion keeps the major version in the high 16 bits and the minor version in
           // the low 16 bits, so 0x30001 becomes "3.1".
           String gl_version = (configurationInfo.reqGlEsVersion >> 16) + "." + (configurationInfo.reqGlEsVersion & 0xFFFF);
           LOG.INFO("Поддерживаемая версия OpenGL: " + gl_version + " (0x" + Integer.toHexString(configurationInfo.reqGlEsVersion) + ")");
           Statistics.sendCustomEvent(gl_version, 1, 0, "opengl", "versions", "");
        }

        m_ad_manager.onCreate(this);
        m_game_service = new GameService(this);

        FacebookImpl.onCreate();
        FBAnalytics.onCreate();
    }

    @Override
    protected void onStart() {
       super.onStart();
       m_ad_manager.onStart();
       // Checked only on Lollipop and newer. The event reports "awesome" if either property is
       // true, and "nu" otherwise.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          try {
             ClassLoader classLoader = getClassLoader();
             boolean useAwesomePlayer =
                SystemPropertiesWrapper.getBoolean(classLoader, "media.stagefright.use-awesome", false)
                || SystemPropertiesWrapper.getBoolean(classLoader, "persist.sys.media.use-awesome", false);
             Statistics.sendCustomEvent(useAwesomePlayer ? "awesome" : "nu", 1, 0,
                                        "android", "sound", "player");
          } catch (IllegalArgumentException e) {
          }
       }
       FacebookImpl.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_ad_manager.onResume(this);
    }
    
    @Override
    protected void onPause() {
        // Only unregisters when a sensor is registered. Resetting the type to 0 lets
        // start_orientation_listening register again after the activity resumes.
        if (m_sensorManager != null && m_selectedSensorType != 0) {
            try {
                m_sensorManager.unregisterListener(m_sensorEventListener);
            } catch (IllegalArgumentException e) {
                LOG.ERROR("Не удалось дерегистрировать слушатель событий ориентации: " + e.toString());
            }
            m_selectedSensorType = 0;
        }
        m_ad_manager.onPause(this);
        super.onPause();
    }

    @Override
    protected void doStop() {
        m_ad_manager.onStop();
        // The game service session is ended each time the activity stops.
        m_game_service.logout();
        super.doStop();
    }

    @Override
    protected void doDestroy() {
        // Native teardown is queued before the Java helpers below are cleared.
        m_glView.syncQueueEvent(new Runnable() {
            @Override
            public void run() { nativeOnDestroy(); }
        });
        m_chat = null;
        m_sensorManager = null;
        // From here on m_game_service is null, which is why onActivityResult checks it.
        m_game_service = null;
        m_ad_manager.onDestroy();

        FacebookImpl.onDestroy();
        FBAnalytics.onDestroy();

        super.doDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The other handlers are called unconditionally, because they are static or never cleared.
        if (m_game_service != null)
          m_game_service.handleActivityResult(requestCode, resultCode, data);
        m_ad_manager.onActivityResult(requestCode, resultCode, data);
        FacebookImpl.onActivityResult(requestCode, resultCode, data);
        VkontakteImpl.onActivityResult(requestCode, resultCode, data);
    }
    
    public ChatDialog chatDialog() {
        return m_chat;
    }
    
    private native void nativeOnCreate(boolean first_activity);
    private native void nativeOnDestroy();
    private native void nativeSetRotation(float x, float y, float z);
    private native void nativeSetGyroscopeSensor(boolean is_exist, boolean is_used);
    private native void nativeOnLowMemory();
    private native void nativePlayClickSound();

    @Override
    public void onTrimMemory(int level) {
      super.onTrimMemory(level); //required!
      // Levels below RUNNING_CRITICAL (15) are ignored. For example, RUNNING_LOW (10) returns
      // here, while UI_HIDDEN (20) and COMPLETE (80) post the native low-memory call.
      if (level < TRIM_MEMORY_RUNNING_CRITICAL)
          return;

      postToGLThread(new Runnable() {
         @Override
         public void run() { nativeOnLowMemory(); }
      });
    }
    
    @Override
    public void playClickSound() {
       super.playClickSound();
       // Native code plays its own click after the framework's.
       postToGLThread(new Runnable() {
         @Override
          public void run() { nativePlayClickSound(); }
      });
    }

    @Override
    protected void onRegIdReceived(Context activity_context, String regId) {
        super.onRegIdReceived(activity_context, regId);
        // The push registration ID is also handed to Helpshift so it can deliver support
        // notifications.
        HelpShiftImpl.registerDeviceToken(activity_context, regId);
    }

    /**
     * Runs on the UI thread through the static wrapper. It does nothing without a sensor manager,
     * or when a listener is already registered.
     */
    void start_orientation_listening(boolean gyroscope_allowed) {
        if (m_sensorManager == null) {
            LOG.WARN("Использование ориентации устройства невозможно, m_sensorManager == null");
            return;
        }
        if (m_selectedSensorType != 0) {
            LOG.WARN("Слушатель изменения ориентации уже зарегистрирован, тип: " + m_selectedSensorType);
            return;
        }
        List<Sensor> sensorList = m_sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
        final boolean GyroExists = !sensorList.isEmpty();
        boolean gyro_used = false;
        LOG.WARN("Гироскоп устройства "+ (GyroExists ? "доступен" : "не доступен"));
        // The gyroscope is used only if the device has one, native code allows it, and
        // registration succeeds.
        if (GyroExists && gyroscope_allowed) {
            Sensor selectedSensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (m_sensorManager.registerListener(m_sensorEventListener, selectedSensor, SensorManager.SENSOR_DELAY_GAME)) {
                m_selectedSensorType = Sensor.TYPE_GYROSCOPE;
                gyro_used = true;
                LOG.INFO("Гироскоп устройства активирован");
            }
        }
        // Setup local variables to be used in Runnable
        final boolean GyroUsed_final = GyroExists && gyro_used;
        // Native code is always told the result. For example, a device with a gyroscope that is
        // not allowed reports (true, false).
        postToGLThread(new Runnable() {
            @Override
            public void run() { nativeSetGyroscopeSensor(GyroExists, GyroUsed_final); }
        });
    }
    
    /**
     * Entry point for native code. It moves to the UI thread and looks up the current instance
     * only when the runnable runs.
     */
    public static void start_orientation_listening_from_native(final boolean gyroscope_allowed) {
      SQActivity.safeRunOnUiThread(new Runnable() {
         @Override
         public void run() {
            getInstance().start_orientation_listening(gyroscope_allowed);
         }
      });
    }

    @Override
    public void onReferralReceive(Context context, Intent intent) {
        // Install referrals are passed only to the ad manager.
        m_ad_manager.onReferralReceive(context, intent);
    }
}
