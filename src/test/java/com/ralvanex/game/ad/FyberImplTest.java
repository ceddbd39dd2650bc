/*
 * Exercises the rewarded-video path: initialize, request, play, then the video screen's result,
 * with each stage reported to the engine as a native call. FyberImpl keeps its settings and
 * pending video intent in static fields, and the Fyber stubs keep settings and ad availability
 * statically too, so setUp clears all of them before each game start. initializeWithAd is the
 * shared precondition for playing. Init must be reported before an ad request can succeed, and the
 * request must report an ad before playVideo has an intent to start.
 */
package com.ralvanex.game.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.Fyber;
import com.fyber.requesters.RewardedVideoRequester;
import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.PokerJet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class FyberImplTest extends GameHost {
    private PokerJet activity;

    @Before
    public void setUp() throws Exception {
        // Reflection clears the two private statics, so a video or settings left by an earlier
        // test cannot make playVideo succeed here.
        for (String name : new String[] { "settings", "videoIntent" }) {
            Field field = FyberImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Fyber.settings = null;
        RewardedVideoRequester.adAvailable = false;
        activity = startGame();
    }

    /** Plays the stored ad and sends the video's result back, as the video activity would. */
    private void playAndClose(int resultCode, String status) {
        FyberImpl.playVideo();
        idle();
        ShadowActivity.IntentForResult video = shadowOf(activity).getNextStartedActivityForResult();
        // The video is started for result with request code 1000. The result goes back with that
        // same intent and an engagement status extra.
        assertEquals(1000, video.requestCode);
        shadowOf(activity).receiveResult(video.intent, resultCode,
                new Intent().putExtra("ENGAGEMENT_STATUS", status));
    }

    private void initializeWithAd() throws Exception {
        FyberImpl.initialize("app-7", "token-7");
        awaitEngine("FyberImpl.nativeInitialized()");
        RewardedVideoRequester.adAvailable = true;
        FyberImpl.requestVideo();
        awaitEngine("FyberImpl.nativeVideoAvailable()");
    }

    @Test
    public void watchedVideoEndsAndSucceeds() throws Exception {
        initializeWithAd();
        FyberImpl.updateUserId("player-1");
        Bundle strings = new Bundle();
        strings.putString("RV_ERROR_DIALOG_TITLE", "Ошибка");
        FyberImpl.updateLocalizations(strings);
        idle();
        // Settings carry the security token from initialize plus the later user id and localized
        // strings. Each string is mapped from its Bundle key to the matching UI string id.
        assertEquals("token-7", Fyber.settings.securityToken);
        assertEquals("player-1", Fyber.settings.userId);
        assertEquals("Ошибка", Fyber.settings.uiStrings.get(Fyber.Settings.UIStringIdentifier.RV_ERROR_DIALOG_TITLE));

        playAndClose(Activity.RESULT_OK, "CLOSE_FINISHED");
        awaitEngine("FyberImpl.nativeVideoPlaybackSucceded()");
        List<String> video = new ArrayList<String>();
        for (String line : nativeLog()) {
            if (line.startsWith("FyberImpl.nativeVideo")) {
                video.add(line.substring("FyberImpl.nativeVideo".length()));
            }
        }
        // Only the video callbacks are kept, with the common prefix cut off, so their order can be
        // compared: available, started, ended, then success.
        assertEquals(List.of("Available()", "Started()", "Ended()", "PlaybackSucceded()"), video);
    }

    @Test
    public void abortedErrorUnknownAndCancelledVideosGiveNoReward() throws Exception {
        initializeWithAd();
        playAndClose(Activity.RESULT_OK, "CLOSE_ABORTED");
        awaitEngine("FyberImpl.nativeVideoPlaybackAborted()");
        playAndClose(Activity.RESULT_OK, "ERROR");
        playAndClose(Activity.RESULT_OK, "CLOSE_SOMEHOW");
        playAndClose(Activity.RESULT_CANCELED, "CLOSE_FINISHED");
        List<String> log = nativeLog();
        // Four plays each end once, and three of them fail: the error status, an unknown status
        // and a cancelled result. The aborted close is reported as aborted, not failed, and none
        // succeeds.
        assertEquals(4, Collections.frequency(log, "FyberImpl.nativeVideoEnded()"));
        assertEquals(3, Collections.frequency(log, "FyberImpl.nativeVideoPlaybackFailed()"));
        assertFalse(log.contains("FyberImpl.nativeVideoPlaybackSucceded()"));
    }

    @Test
    public void nothingPlaysBeforeStartOrAfterTheAdIsGone() throws Exception {
        FyberImpl.updateUserId("early");
        FyberImpl.requestVideo(); // SDK not started: the request fails
        awaitEngine("FyberImpl.nativeVideoUnavailable()");
        initializeWithAd();
        // With the ad gone, the new request reports unavailable, so playing must fail without
        // starting any activity.
        RewardedVideoRequester.adAvailable = false;
        FyberImpl.requestVideo();
        FyberImpl.playVideo();
        awaitEngine("FyberImpl.nativeVideoPlaybackFailed()");

        List<String> log = nativeLog();
        assertTrue(log.contains("[WARN] Попытка настройки неинициализированного Fyber SDK"));
        // A user id set before initialization only logs a warning and is not kept.
        assertNull(Fyber.settings.userId);
        // There are two unavailable reports: the request before start and the one after the ad is
        // gone.
        assertEquals(2, Collections.frequency(log, "FyberImpl.nativeVideoUnavailable()"));
        assertFalse(log.contains("FyberImpl.nativeVideoStarted()"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
