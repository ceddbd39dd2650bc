/*
 * Opens the chat dialog from the engine side and checks both directions. Engine calls fill, clear
 * or reset the dialog, and user actions send text or close it back to the engine. showChat keeps
 * the dialog in a field so view() can look up its children. The counts rely on the native log
 * holding every call since the game started.
 */
package com.ralvanex.game.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChatDialogTest extends GameHost {
    private Dialog chat;

    private Dialog showChat() throws Exception {
        ChatDialog.showChatDialogFromNative();
        idle();
        chat = ShadowDialog.getLatestDialog();
        assertTrue(chat.isShowing());
        return chat;
    }

    /**
     * Counts log lines equal to the whole call text, so the arguments must match exactly.
     */
    private long count(String call) throws Exception {
        return nativeLog().stream().filter(line -> line.equals(call)).count();
    }

    private <T extends View> T view(int id) {
        return chat.findViewById(id);
    }

    @Test
    public void engineDrivesTheChat() throws Exception {
        startGame();
        showChat();
        awaitEngine("ChatDialog.nativeOnChatOpen()");
        assertEquals("Chat", shadowOf(chat).getTitle());
        assertEquals("Close", this.<Button>view(R.id.chat_button_close).getText().toString());

        ChatDialog.appendChatMessageFromNative("ann: hi");
        ChatDialog.appendChatMessageFromNative("bob: gl");
        idle();
        TextView text = view(R.id.chat_text);
        // Every appended message is followed by a newline, so two messages end in two line breaks.
        assertEquals("ann: hi\nbob: gl\n", text.getText().toString());
        ChatDialog.clearChatFromNative();
        idle();
        assertEquals("", text.getText().toString());

        Button send = view(R.id.chat_button_send);
        // The button text is changed by hand so the reset has something to undo.
        send.setText("3");
        ChatDialog.resetSendButtonTextFromNative();
        idle();
        assertEquals("Send", send.getText().toString());

        EditText edit = view(R.id.chat_edit_message);
        edit.setText("nice hand");
        send.performClick();
        // Sending clears the field at once, before the engine call is awaited.
        assertEquals("", edit.getText().toString());
        awaitEngine("ChatDialog.nativeSendChatMessage(\"nice hand\", false)");
        assertTrue(engineGot("PokerActivity.nativePlayClickSound()"));

        edit.setText("bye");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertFalse(chat.isShowing());
        // Enter sends the text with true as the second argument and closes the dialog, while the
        // send button passes false and keeps it open.
        awaitEngine("ChatDialog.nativeSendChatMessage(\"bye\", true)");
        assertEquals(1, count("ChatDialog.nativeOnChatClose()"));

        showChat();
        this.<Button>view(R.id.chat_button_close).performClick();
        idle();
        assertFalse(chat.isShowing());
        showChat();
        ChatDialog.hideChatDialogFromNative();
        idle();
        assertFalse(chat.isShowing());
        // Three closes come from Enter, the close button and the engine's hide call. Two click
        // sounds come from the send button and the close button, since Enter plays none.
        assertEquals(3, count("ChatDialog.nativeOnChatClose()"));
        assertEquals(2, count("PokerActivity.nativePlayClickSound()"));
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        startGame();
        showChat();
        // With the field empty, the send button only plays its click sound.
        this.<Button>view(R.id.chat_button_send).performClick();
        EditText edit = view(R.id.chat_edit_message);
        // A single Enter key-down on an empty field is enough to close the dialog, and nothing is
        // sent.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertFalse(chat.isShowing());
        awaitEngine("ChatDialog.nativeOnChatClose()");
        assertEquals(1, count("PokerActivity.nativePlayClickSound()"));
        assertFalse(engineGot("ChatDialog.nativeSendChatMessage("));
    }
}
