/*
 * Checks where FileSystem.getStoragePath points. With external storage not mounted it is the app's
 * files directory with a trailing slash. Once the state is set to mounted it is the package folder
 * under Android/data on external storage, which the call also creates. The result is worked out on
 * every call, since the two calls in one test differ.
 */
package com.ralvanex.framework.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralvanex.pokerjet.GameHost;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class FileSystemTest extends GameHost {
    @Test
    public void storageIsTheExternalAppFolderWhenMountedElseTheFilesFolder() throws Exception {
        startGame();
        assertEquals(app().getFilesDir().getAbsolutePath() + "/", FileSystem.getStoragePath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String external = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ralvanex.pokerjet/";
        assertEquals(external, FileSystem.getStoragePath());
        assertTrue(new File(external).isDirectory());
    }
}
