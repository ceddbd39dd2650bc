/*
 * Checks that ImagePicker starts the camera or the gallery for a result. When an image comes back,
 * the engine's callback id gets a path under the storage folder holding a copy of that image.
 * pickedFor reads the file named in the logged callback, so contents are compared rather than
 * paths. A cancelled pick must call no callback at all.
 */
package com.ralvanex.framework.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralvanex.framework.resources.FileSystem;
import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.PokerJet;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ImagePickerTest extends GameHost {
    /** The picked file's content, from the path the engine's callback got. */
    private static String pickedFor(int callback_id) throws Exception {
        // The expected prefix requires the reported path to start with the storage folder.
        String call = "CallbackProxy.nativeRunCallback(" + callback_id + ", \"" + FileSystem.getStoragePath(app());
        awaitEngine(call);
        String line = nativeLog().stream().filter(l -> l.startsWith(call)).findFirst().get();
        String path = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void engineGetsThePickedImage() throws Exception {
        PokerJet game = startGame();
        ImagePicker.pickFromCameraFromNative(5);
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera must be told to write to a content URI of the app's own provider.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ralvanex.pokerjet.SQFileProvider", output.getAuthority());
        // Writing through the resolver puts the photo where the camera would have written it.
        try (OutputStream photo = app().getContentResolver().openOutputStream(output)) {
            photo.write("camera photo".getBytes(StandardCharsets.UTF_8));
        }
        // The result data is null, so the code can find the photo only through the output URI it
        // chose.
        shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("camera photo", pickedFor(5));

        File gallery = new File(app().getCacheDir(), "gallery.png");
        Files.write(gallery.toPath(), "library image".getBytes(StandardCharsets.UTF_8));
        ImagePicker.pickFromLibraryFromNative(6);
        idle();
        Intent library = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, library.getAction());
        // The gallery answers with a file URI in the data Intent, and that file's bytes must end
        // up in the copy.
        shadowOf(game).receiveResult(library, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        assertEquals("library image", pickedFor(6));
    }

    @Test
    public void cancelledPickRunsNothing() throws Exception {
        PokerJet game = startGame();
        ImagePicker.pickFromCameraFromNative(7);
        ImagePicker.pickFromLibraryFromNative(8);
        idle();
        // Both results go back in start order, each cancelled with no data.
        for (int i = 0; i < 2; i++) {
            shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent,
                    Activity.RESULT_CANCELED, null);
        }
        assertFalse(engineGot("CallbackProxy.nativeRunCallback("));
    }
}
