/*
 * Base for every Robolectric test here. startGame builds PokerJet through setup, idle and
 * idleUntil drive the main looper, and nativeLog, engineGot and awaitEngine read native.log to see
 * which native calls were made. stopGame runs after each test: it pauses, stops and destroys the
 * activity unless the test already did, and it clears FileProvider's cache of folder roots. The
 * game field is shared by these helpers and by the subclasses.
 */
package com.ralvanex.pokerjet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.resources.FileSystem;
import com.ralvanex.framework.utils.LOG;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests: starts the game as Android does and reads what reached the engine stand-in.
 * The game is torn down after each test, as the activity counts and static state outlive it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    protected ActivityController<PokerJet> game;

    /** The launcher activity through create, start and resume. */
    protected PokerJet startGame() {
        // setup takes the activity through create, start, resume and visible. idle then runs what
        // those callbacks posted.
        game = Robolectric.buildActivity(PokerJet.class).setup();
        idle();
        return game.get();
    }

    @After
    public void stopGame() {
        // Teardown is skipped when a test already destroyed the game, so the native teardown calls
        // happen only once.
        if (game != null && !game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
        game = null;
        // FileProvider keeps the folder roots it read first, but each test has folders of its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is queued on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. Each round, idleFor advances the looper clock by 10 ms
        // and sleep gives other threads, such as the GL thread, time to run.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** Every line the engine has logged so far, once the GL thread has run what was posted. */
    protected static List<String> nativeLog() throws Exception {
        SQActivity activity = SQActivity.getInstance();
        if (activity != null) {
            // An empty task run synchronously on the GL thread returns only after the tasks posted
            // before it have run, so their log lines are written. With no activity, this step is
            // skipped.
            activity.postToGLThreadSync(new Runnable() { public void run() {} });
        }
        // The log is flushed before it is read. A missing file reads as no lines.
        LOG.nativeFlushLogFile();
        File file = new File(FileSystem.getStoragePath(app()), "native.log");
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    /** True when some engine line starts with the given call, e.g. "SQActivity.nativeOnStart(". */
    protected static boolean engineGot(String call) throws Exception {
        // Matches a prefix only, so a call given with an open argument list, such as
        // nativeSetAdvId(", matches any value.
        for (String line : nativeLog()) {
            if (line.startsWith(call)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the engine got the call; fails after ten seconds. */
    protected static void awaitEngine(final String call) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception { return engineGot(call); }
        });
    }
}
