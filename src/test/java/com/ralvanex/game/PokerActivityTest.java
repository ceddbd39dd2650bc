/*
 * PokerActivity forwards memory trims to the engine only at the critical level, and forwards click
 * sounds as they are. start_orientation_listening_from_native registers a gyroscope listener on
 * the UI thread and reports two flags to the engine: both true when a gyroscope exists, both false
 * when none does. Readings are remapped for the display rotation before they are sent.
 * set_native_locale applies a language tag to the resource configuration, and getDeviceLocales
 * lists the default LocaleList.
 */
package com.ralvanex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.LocaleList;

import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.PokerJet;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class PokerActivityTest extends GameHost {

    @Test
    public void onlyCriticalMemoryTrimsReachTheEngine() throws Exception {
        PokerJet activity = startGame();
        // TRIM_MEMORY_RUNNING_LOW (10) is below TRIM_MEMORY_RUNNING_CRITICAL (15) and is ignored.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertFalse(engineGot("PokerActivity.nativeOnLowMemory()"));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertTrue(engineGot("PokerActivity.nativeOnLowMemory()"));
    }

    @Test
    public void clickSoundReachesTheEngine() throws Exception {
        startGame().playClickSound();
        assertTrue(engineGot("PokerActivity.nativePlayClickSound()"));
    }

    @Test
    public void gyroscopeReadingsAreRemappedForTheScreen() throws Exception {
        PokerJet activity = startGame();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The sensor must exist before listening starts, because the sensor is looked up when
        // listening begins.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));

        PokerActivity.start_orientation_listening_from_native(true);
        idle();
        assertTrue(engineGot("PokerActivity.nativeSetGyroscopeSensor(true, true)"));

        // Distinct values 1, 2, 3 let the order in the log show how the axes were remapped.
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE)).setValues(new float[] {1, 2, 3})
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        // rotation 0: the x and y axes swap
        assertTrue(engineGot("PokerActivity.nativeSetRotation(2, 1, 3)"));
    }

    @Test
    public void withoutGyroscopeTheEngineIsToldSo() throws Exception {
        startGame();
        PokerActivity.start_orientation_listening_from_native(true);
        idle();
        assertTrue(engineGot("PokerActivity.nativeSetGyroscopeSensor(false, false)"));
    }

    @Test
    public void nativeLocaleChangesTheConfiguration() {
        PokerJet activity = startGame();
        PokerLocalizationImpl.set_native_locale("ru");
        idle();
        assertEquals(new Locale("ru"), activity.getResources().getConfiguration().getLocales().get(0));
        // A tag with a region, "pt-BR", is split into language and country; "ru" gives a locale
        // with no country.
        PokerLocalizationImpl.set_native_locale("pt-BR");
        idle();
        assertEquals(new Locale("pt", "BR"), activity.getResources().getConfiguration().getLocales().get(0));

        LocaleList.setDefault(new LocaleList(new Locale("ru", "RU"), Locale.US));
        // Locales come back in list order in Locale.toString form, with an underscore between
        // language and country.
        assertArrayEquals(new String[] {"ru_RU", "en_US"}, PokerLocalizationImpl.getDeviceLocales());
    }
}
