/*
 * Drives both halves of SQSoundPool. For effects, load returns a sample id, play before the pool
 * reports the load returns -1 and queues the request, and onLoadComplete then logs a delayed-play
 * line and plays it; plays after that return a positive stream id. For music, each load_music
 * creates a new MediaPlayer, play_music starts it looping, and unload_music releases it to the END
 * state. The second test shows that after release, late load callbacks, plays and stream calls do
 * nothing and do not throw.
 */
package com.ralvanex.framework.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ralvanex.pokerjet.GameHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class SQSoundPoolTest extends GameHost {
    private static final String DELAYED_PLAY = "[INFO] Запуск отложенного проигрывания звука: ";

    @Test
    public void soundsPlayOnceLoadedAndMusicLoops() throws Exception {
        startGame();
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects every MediaPlayer so the test can reach the one made inside
        // load_music; the info provider gives every source a 2000 ms duration so preparing it
        // succeeds.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        SQSoundPool sounds = new SQSoundPool();
        // The private pool is read by reflection so the test can call onLoadComplete as if the
        // pool itself had called back; status 0 means the load succeeded.
        SoundPool pool = ReflectionHelpers.getField(sounds, "m_pool");

        int sample = sounds.load("sound.wav");
        assertTrue(sample >= 0);
        assertEquals(-1, sounds.play(sample, 2)); // still loading: played when the load completes
        sounds.onLoadComplete(pool, sample, 0);
        // Waits until the engine log shows the queued play, with the sample id appended to the
        // fixed prefix.
        awaitEngine(DELAYED_PLAY + sample);
        int stream = sounds.play(sample, 0);
        assertTrue(stream > 0);
        sounds.pause(stream);
        sounds.resume(stream);
        sounds.stop(stream);
        sounds.unload(sample);

        sounds.load_music("sound.wav");
        MediaPlayer music = players.get(0);
        sounds.play_music();
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        sounds.stop_music();
        assertFalse(music.isPlaying());
        sounds.unload_music();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        sounds.load_music("sound.wav");
        sounds.play_music();
        assertTrue(players.get(1).isPlaying());

        // background_playing follows AudioManager.isMusicActive, not the game's own player, which
        // is playing here yet leaves the result false.
        assertFalse(sounds.background_playing());
        shadowOf(app().getSystemService(AudioManager.class)).setIsMusicActive(true);
        assertTrue(sounds.background_playing());
    }

    @Test
    public void nothingPlaysAfterRelease() throws Exception {
        startGame();
        SQSoundPool sounds = new SQSoundPool();
        SoundPool pool = ReflectionHelpers.getField(sounds, "m_pool");
        int sample = sounds.load("sound.wav");
        sounds.play(sample, 0);
        sounds.release();
        sounds.onLoadComplete(pool, sample, 0);
        // The play queued before release is dropped when the load completes afterwards.
        assertFalse(engineGot(DELAYED_PLAY));
        assertEquals(-1, sounds.play(sample, 0));
        sounds.stop(1);
        sounds.pause(1);
        sounds.resume(1);
        sounds.unload(sample);
    }
}
