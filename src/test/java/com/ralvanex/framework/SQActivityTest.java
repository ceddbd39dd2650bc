/*
 * Drives a PokerJet activity under Robolectric to check what it gets from SQActivity: volume keys,
 * launch data handed to the engine, which instance SQActivity.getInstance returns, orientation
 * tied to the auto-rotate setting, permission callbacks, content URIs for stored files, soft
 * keyboard text and the Play Services check. Each test starts its activity through the GameHost
 * helpers. Engine effects are read back as text lines from nativeLog. The answer helper replays a
 * permission result through Activity's own dispatch method, so the activity's normal result
 * handling runs.
 */
package com.ralvanex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralvanex.framework.resources.FileSystem;
import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.PokerJet;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class SQActivityTest extends GameHost {

    @Test
    public void volumeKeysStepTheMusicByATenth() {
        PokerJet activity = startGame();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // One step is max / 10 with integer division. With a max of 15 the step is 1, so the
        // checks expect 6 after the up key and 4 after the two down presses.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at 5 leaves room to step both up and down.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // up acts on release, down on press; both are consumed
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        // Only the release of the up key changed the volume, so one step is expected, not two.
        assertEquals(5 + max / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // These are two presses with no releases, and each press lowers the volume by one step.
        // From one step above 5 this ends one step below 5.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(5 - max / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void launchIntentUrlAndExtrasReachTheEngine() throws Exception {
        // The URL travels as the intent data, and the extras as a string and a string array. The
        // engine must get the URL and the extras as a JSON packet.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("pokerjet://table/5"))
                .putExtra("type", "bonus").putExtra("ids", new String[] {"1", "2"});
        game = Robolectric.buildActivity(PokerJet.class, intent).setup();
        awaitEngine("SQActivity.nativeHandleUrl(\"pokerjet://table/5\")");
        String packet = null;
        // Keeps the last matching line. If none matches, packet stays null and the contains call
        // below throws.
        for (String line : nativeLog()) {
            if (line.startsWith("SQActivity.nativeProcessPushNotification(")) packet = line;
        }
        // The string array extra must appear as a JSON array of strings. The whole line is the
        // failure message, so a mismatch shows what was sent.
        assertTrue(packet, packet.contains("\"type\":\"bonus\"") && packet.contains("\"ids\":[\"1\",\"2\"]"));

        // back from the background: the same launch is not handed on again
        game.pause().stop().restart().resume();
        // The counts cover the whole log, so a repeat after the restart would give 2 instead of 1.
        int urls = 0;
        int pushes = 0;
        for (String line : nativeLog()) {
            if (line.startsWith("SQActivity.nativeHandleUrl(")) urls++;
            if (line.startsWith("SQActivity.nativeProcessPushNotification(")) pushes++;
        }
        assertEquals(1, urls);
        assertEquals(1, pushes);
    }

    @Test
    public void newActivityStaysCurrentWhenTheOldOneIsDestroyedAfterIt() {
        // The older activity is set up first, so the newer one is current afterwards. Destroying
        // the older one last must not take that place back.
        ActivityController<PokerJet> old_game = Robolectric.buildActivity(PokerJet.class).setup();
        game = Robolectric.buildActivity(PokerJet.class).setup();
        old_game.pause().stop().destroy();
        assertSame(game.get(), SQActivity.getInstance());
    }

    @Test
    public void orientationFollowsTheAutoRotateSetting() {
        // With auto-rotate on, the activity is expected to ask for sensor landscape. With it off,
        // it asks for fixed landscape.
        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        PokerJet activity = startGame();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // The change is announced on the setting's own URI, and idle() lets the activity's
        // observer react before the orientation is read.
        app().getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    /** Answers the last permission request the way the system hands the answer back. */
    private static void answer(PokerJet activity, int result) {
        // Takes the request code and names from the last request, so the reply matches the request
        // still pending.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Names and results go under PackageManager's extras, the form
        // dispatchRequestPermissionsResult reads. The single result matches the single permission
        // requested.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
        // dispatchRequestPermissionsResult is not public API, so it is reached by reflection with
        // its exact parameter types.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    @Test
    public void permissionCallbackRunsOnlyWhenGranted() {
        PokerJet activity = startGame();
        // A one-element array lets the anonymous Runnable change the count, which a local int
        // would not allow.
        final int[] runs = {0};
        Runnable callback = new Runnable() { public void run() { runs[0]++; } };

        // Camera is not granted yet, so this only asks, and nothing runs before an answer.
        activity.requestSinglePermission(Manifest.permission.CAMERA, callback);
        assertEquals(0, runs[0]);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(0, runs[0]);

        // A denial does not stop a later request, and answer replies to this new one.
        activity.requestSinglePermission(Manifest.permission.CAMERA, callback);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, runs[0]);

        // Once the app holds the permission, the callback runs at once with no request to answer,
        // taking the count from 1 to 2.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        activity.requestSinglePermission(Manifest.permission.CAMERA, callback);
        assertEquals(2, runs[0]);
    }

    @Test
    public void fileInTheStorageFolderGetsAContentUri() {
        PokerJet activity = startGame();
        // A file under the storage path must map to a content URI with the SQFileProvider
        // authority, with the file name kept at the end of the path.
        Uri uri = activity.getUri(new File(FileSystem.getStoragePath(), "photo.jpg"));
        assertEquals("content", uri.getScheme());
        assertEquals("com.ralvanex.pokerjet.SQFileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/photo.jpg"));
    }

    @Test
    public void softKeyboardInputReachesTheEngine() throws Exception {
        PokerJet activity = startGame();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Input opens with "ab" already in the field, so later edits are checked against that
        // start. idle() runs the queued work before the keyboard is checked.
        SQActivity.startTextInputFromNative("ab");
        idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // The focused view is the one an input method talks to, and its InputConnection is used
        // the way a keyboard would use it.
        View view = activity.getWindow().getDecorView().findFocus();
        InputConnection input = view.onCreateInputConnection(new EditorInfo());
        // Each edit must send the whole current text, not just the change: "ab" plus "c" gives
        // "abc", delete gives "ab", and the 7 key gives "ab7".
        input.commitText("c", 1);
        awaitEngine("SQInputConnection.nativeSetText(\"abc\")");
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        awaitEngine("SQInputConnection.nativeSetText(\"ab\")");
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        awaitEngine("SQInputConnection.nativeSetText(\"ab7\")");
        // Enter ends input instead of adding a character.
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitEngine("SQInputConnection.nativeStopInput()");

        SQActivity.stopTextInputFromNative();
        idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void missingPlayServicesShowTheirErrorAndNoPushRegistration() {
        // This status is process-wide and outlives the test, so it is put back in finally even
        // when an assertion fails.
        GoogleApiAvailability.getInstance().setStatus(ConnectionResult.SERVICE_MISSING);
        try {
            startGame();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // No service is started at all, so no push registration begins.
            assertNull(shadowOf(app()).getNextStartedService());
        } finally {
            GoogleApiAvailability.getInstance().setStatus(ConnectionResult.SUCCESS);
        }
    }
}
