/*
 * Checks AssetsLoader's static helpers against the packaged asset "sound.wav": load returns the
 * same bytes as AssetManager, exists and size agree with it, and extract replaces an existing file
 * with exactly the asset's bytes. For a missing asset each helper returns its empty value (null,
 * false, false, 0), and an error line naming the path reaches the engine log.
 */
package com.ralvanex.framework.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvanex.pokerjet.GameHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AssetsLoaderTest extends GameHost {
    @Test
    public void loadsChecksExtractsAndSizesAssets() throws Exception {
        startGame();
        byte[] expected = app().getAssets().open("sound.wav").readAllBytes();
        assertArrayEquals(expected, AssetsLoader.load("sound.wav"));
        assertTrue(AssetsLoader.exists("sound.wav"));
        assertEquals(expected.length, AssetsLoader.size("sound.wav"));
        File target = new File(FileSystem.getStoragePath(), "sound.wav");
        // A file already sits at the target so the check after extract shows that it is replaced
        // wholesale, with none of the old bytes left in place.
        Files.write(target.toPath(), new byte[1000]);
        assertTrue(AssetsLoader.extract("sound.wav", target.getPath()));
        assertArrayEquals(expected, Files.readAllBytes(target.toPath()));

        assertNull(AssetsLoader.load("sounds/none.wav"));
        assertFalse(AssetsLoader.exists("sounds/none.wav"));
        assertFalse(AssetsLoader.extract("sounds/none.wav", target.getPath()));
        assertEquals(0, AssetsLoader.size("sounds/none.wav"));
        assertTrue(engineGot("[ERROR] Неудалось получить ресурс: sounds/none.wav"));
    }
}
