/*
 * Starts a camera or library pick on the UI thread for native code. Each entry point stores the
 * callback id in a static field and starts an activity with a request code from Config. The
 * activity's result then reaches onCamera or onLibrary, and each of them runs the stored callback
 * with an absolute file path. Only one pick is tracked: a second pick before the first returns
 * overwrites the id. Every pick reuses the same file, so a new image replaces the last one.
 */
package com.ralvanex.framework.imagepicker;

import android.content.Intent;
import android.provider.MediaStore;

import com.ralvanex.framework.Config;
import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.resources.FileSystem;
import com.ralvanex.framework.utils.CallbackProxy;
import com.ralvanex.framework.utils.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image pick from the camera or the image library for native code. The picked image ends up in
 * one file in the storage folder, and the callback of the latest pick runs with its path.
 * SQActivity.onActivityResult hands a result over only when the pick was not cancelled.
 */
public class ImagePicker
{
    /**
     * Static, so it outlives a recreated activity; it is 0 until the first pick.
     */
    private static int m_callback_id = 0;

    /**
     * The same path every time, inside the folder FileSystem reports.
     */
    private static File pickedFile()
    {
        return new File(FileSystem.getStoragePath(), "picked_image.jpg");
    }

    public static void pickFromCameraFromNative(final int callback_id)
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                SQActivity activity = SQActivity.getInstance();
                // Stored in the same UI-thread step that starts the camera, so the result is
                // matched with this pick's id.
                m_callback_id = callback_id;
                // The camera writes the photo straight into the file, through the provider's
                // content Uri.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.getUri(pickedFile()));
                // Without this grant the camera app could not write through the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, Config.IntentRequestCodes.IMAGEPICK_CAMERA);
            }
        });
    }

    public static void pickFromLibraryFromNative(final int callback_id)
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_callback_id = callback_id;
                // The library answers with a content Uri, which onLibrary copies into the file.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                SQActivity.getInstance().startActivityForResult(intent, Config.IntentRequestCodes.IMAGEPICK_LIBRARY);
            }
        });
    }

    /**
     * The camera has written the photo into the file.
     */
    public static void onCamera()
    {
        // The path is absolute, so native code can open it without knowing the storage folder.
        CallbackProxy.runCallback(m_callback_id, pickedFile().getAbsolutePath());
    }

    /**
     * The library answers with a content Uri: its bytes are copied into the file, so native code
     * gets a plain path. If the copy fails, the callback does not run.
     */
    public static void onLibrary(Intent data)
    {
        File file = pickedFile();
        try {
            // openInputStream throws FileNotFoundException, an IOException, so a Uri that no
            // longer resolves also ends in the catch.
            InputStream in = SQActivity.getInstance().getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            LOG.ERROR("Не удалось скопировать выбранную картинку: " + e);
            return;
        }
        // Runs only after both streams are closed, so the file is complete when native code opens
        // it.
        CallbackProxy.runCallback(m_callback_id, file.getAbsolutePath());
    }
}
