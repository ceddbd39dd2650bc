/*
 * WebViewDialog shows a WebView in a dialog with a title view and a close button. load hands the
 * URL to the WebView. A link followed inside the page loads in the same WebView rather than
 * starting an activity. The title view follows the page title once a load finishes, and the close
 * button cancels the dialog, so its cancel listener runs.
 */
package com.ralvanex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralvanex.framework.R;
import com.ralvanex.pokerjet.GameHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebViewDialogTest extends GameHost {
    @Test
    public void pageLoadsAndLinksStayInside() throws Exception {
        startGame();
        WebViewDialog dialog = new WebViewDialog();
        WebView web = dialog.findViewById(R.id.web_dialog_webview);
        ShadowWebView page = shadowOf(web);
        // Set before load so each load runs the client's page callbacks, which is what updates the
        // title view.
        page.performSuccessfulPageLoadClientCallbacks();
        dialog.load("https://rules.example/poker");
        dialog.show();
        final boolean[] cancelled = { false };
        dialog.setOnCancelListener(d -> cancelled[0] = true);
        assertEquals("https://rules.example/poker", page.getLastLoadedUrl());

        // The client reports the URL as handled and loads it in the WebView itself, so no activity
        // is started.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "https://rules.example/holdem"));
        assertEquals("https://rules.example/holdem", page.getLastLoadedUrl());
        assertNull(shadowOf(app()).getNextStartedActivity());
        idle();
        TextView title = dialog.findViewById(R.id.web_dialog_title);
        assertEquals(web.getTitle(), title.getText().toString());

        Button close = dialog.findViewById(R.id.web_dialog_close);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertFalse(dialog.isShowing());
        // The cancel listener only runs after idle(), because the cancel is delivered through the
        // main looper.
        idle();
        assertTrue(cancelled[0]);
    }
}
