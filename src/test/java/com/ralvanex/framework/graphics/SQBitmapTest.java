/*
 * Checks that SQBitmap decodes a PNG into 4-byte pixels and that convert_to_png scales an image to
 * cover a requested size and keeps its centre. Pixels are compared by value only for green, which
 * reads the same in both byte orders. Red against blue is checked only as being different.
 */
package com.ralvanex.framework.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralvanex.pokerjet.GameHost;

import java.util.Arrays;

import org.junit.Test;

public class SQBitmapTest extends GameHost {
    /** Red and blue swap places between hosts (RGBA on a device, BGRA on this host); green does not. */
    private static final byte[] GREEN = {0, -1, 0, -1};

    private static byte[] pixel(SQBitmap bitmap, int x, int y) {
        // Pixels are stored row by row at 4 bytes each, so (x, y) starts at (y * width + x) * 4.
        // In the 6x2 image, (3, 0) starts at byte 12.
        int at = (y * bitmap.width() + x) * 4;
        return Arrays.copyOfRange(bitmap.data(), at, at + 4);
    }

    @Test
    public void decodesPixelsAndCoversThenCropsToTheCentre() throws Exception {
        // 6x2 test image: columns red, red, green, green, blue, blue
        byte[] png = app().getAssets().open("image.png").readAllBytes();
        SQBitmap image = SQBitmap.create_from(png);
        assertEquals(6, image.width());
        assertEquals(2, image.height());
        // The red and blue columns differ whatever the channel order.
        assertFalse(Arrays.equals(pixel(image, 0, 1), pixel(image, 5, 1)));
        assertArrayEquals(GREEN, pixel(image, 3, 0));
        // Bytes that are not an image give null rather than an exception.
        assertNull(SQBitmap.create_from("no image".getBytes()));

        // A requested size of 0 x 0 leaves the image unchanged, pixel for pixel.
        SQBitmap same = SQBitmap.create_from(SQBitmap.convert_to_png(png, 0, 0));
        assertEquals(6, same.width());
        assertArrayEquals(image.data(), same.data());

        // 2x4 needs the image doubled to 12x4; its centre 2 columns are green
        SQBitmap cut = SQBitmap.create_from(SQBitmap.convert_to_png(png, 2, 4));
        assertEquals(2, cut.width());
        assertEquals(4, cut.height());
        // i covers all 8 pixels of the 2x4 result, with x = i % 2 and y = i / 2.
        for (int i = 0; i < 8; i++) {
            assertArrayEquals(GREEN, pixel(cut, i % 2, i / 2));
        }
    }
}
