/*
 * MemoryInfo.getInfo returns two ints. The first is the process's private dirty memory in bytes,
 * the sum of the dalvik, native and other kB figures times 1024. The second is the system's
 * available memory from ActivityManager, clamped to Integer.MAX_VALUE. Both are set by hand, then
 * the result is compared.
 */
package com.ralvanex.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Debug;

import com.ralvanex.pokerjet.GameHost;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MemoryInfoTest extends GameHost {
    @Test
    public void givesPrivateDirtyAndAvailableMemoryInBytes() throws Exception {
        startGame();
        ActivityManager.MemoryInfo system = new ActivityManager.MemoryInfo();
        system.availMem = 700L << 20;
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(system);
        MemoryInfo memory = new MemoryInfo();
        // the host's Debug.getMemoryInfo reports nothing: the process's kB figures, as the kernel would give them
        Debug.MemoryInfo process = ReflectionHelpers.getField(memory, "m_pinfo");
        process.dalvikPrivateDirty = 30000;
        process.nativePrivateDirty = 20000;
        process.otherPrivateDirty = 1200;

        // 30000 + 20000 + 1200 = 51200 kB, times 1024 is 52428800 bytes; 700 << 20 is 734003200
        // bytes.
        assertArrayEquals(new int[] {51200 * 1024, 700 << 20}, memory.getInfo());

        // more than an int holds: the most an int holds
        system.availMem = 3L << 30;
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(system);
        assertArrayEquals(new int[] {51200 * 1024, Integer.MAX_VALUE}, memory.getInfo());
    }
}
