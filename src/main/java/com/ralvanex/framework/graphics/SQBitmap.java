/*
 * Decodes compressed image bytes with the platform bitmap decoder, in two ways. create_from yields
 * raw 32-bit pixels plus dimensions in an SQBitmap. convert_to_png re-encodes the image to PNG,
 * optionally scaled to cover a target size and cropped around the centre. Both return null when
 * the bytes cannot be decoded.
 */
package com.ralvanex.framework.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class SQBitmap
{
    private byte[] m_data;
    private int m_width, m_height;

    private SQBitmap()
    {
    }

    /**
     * Pixels are copied at four bytes each in the bitmap's own ARGB_8888 layout, so data().length
     * equals width*height*4; the bitmap is recycled once copied.
     */
    public static SQBitmap create_from(byte[] data)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if ( bmp == null )
            return null;
        ByteBuffer buf = ByteBuffer.allocate(bmp.getWidth()*bmp.getHeight()*4);
        bmp.copyPixelsToBuffer(buf);

        SQBitmap result = new SQBitmap();
        result.m_data = buf.array();
        result.m_width = bmp.getWidth();
        result.m_height = bmp.getHeight();
        bmp.recycle();
        return result;
    }

    // target_width или target_height могут быть нулевыми,
    // в этом случае вместо них берётся соответствующий размер исходной картинки
    // если хотя бы один из размеров задан,
    // то картинка сначала увеличивается или уменьшается с сохранением пропорций исходной,
    // так, чтобы оба размера были не меньше заданных,
    // а потом обрезается по центру до заданного размера
    // формат результата PNG
    public static byte[] convert_to_png(byte[] data, int target_width, int target_height)
    {
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        if ( bmp == null )
            return null;

        if (target_width > 0 || target_height > 0)
        {
            if (target_width <= 0)
                target_width = bmp.getWidth();
            if (target_height <= 0)
                target_height = bmp.getHeight();

            // Example: a 400x200 source with target 100x100 gives k = max(0.25, 0.5) = 0.5, so the
            // intermediate is 200x100, the crop offsets are (50, 0) and the result is 100x100.
            // With target 0x100 the width falls back to 400, so k = max(1, 0.5) = 1 and a 400x100
            // strip is cut at offset (0, 50).
            float k = Math.max(
                    (float) target_width / bmp.getWidth(),
                    (float) target_height / bmp.getHeight()
            );
            // Rounding up keeps both scaled sides at or above the target, so the crop rectangle
            // never leaves the intermediate bitmap.
            int intermediate_width = (int) Math.ceil(bmp.getWidth() * k);
            int intermediate_height = (int) Math.ceil(bmp.getHeight() * k);
            // Scaled without filtering.
            Bitmap intermediate_bmp = Bitmap.createScaledBitmap(bmp, intermediate_width, intermediate_height, false);
            bmp = Bitmap.createBitmap(
                    intermediate_bmp,
                    (intermediate_width - target_width) / 2,
                    (intermediate_height - target_height) / 2,
                    target_width,
                    target_height
            );
        }

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, result);
        return result.toByteArray();
    }

    public byte[] data()
    {
        return m_data;
    }

    public int width()
    {
        return m_width;
    }

    public int height()
    {
        return m_height;
    }
}
