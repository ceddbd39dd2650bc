/*
 * Shows and drives the in-game chat window, passing messages between the Android UI and native
 * code in both directions. Native code calls the static FromNative methods. Each one moves its
 * work onto the UI thread through SQActivity.safeRunOnUiThread, gets the dialog from
 * PokerActivity.chatDialog(), and shows, hides, appends to, clears or relabels it. User actions go
 * the other way: the send button, the Enter key, and the dialog opening or closing are handed to
 * the native methods through SQActivity.safePostToGLThread.
 */
package com.ralvanex.game.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.game.PokerActivity;
import com.ralvanex.pokerjet.R;

/**
 * Serves as its own click listener for both buttons and its own key listener for the message
 * field, so each handler tells the source apart by comparing the view with the stored fields.
 */
public class ChatDialog extends Dialog implements View.OnClickListener, View.OnKeyListener
{
    private Button button_send = null;
    private Button button_close = null;
    private EditText edit_message = null;
    private TextView text_chat = null;
    private ScrollView scroll_view = null;

    public ChatDialog(Context c)
    {
        // The R.style.chat_dialog_style theme is passed to the Dialog constructor so it applies
        // before any content is inflated.
        super(c, R.style.chat_dialog_style);

        // The layout must be set before the findViewById calls below. Without it those lookups
        // find nothing, and the setOnClickListener calls would fail on null.
        this.setContentView(R.layout.chat_dialog_layout);
        this.setTitle(R.string.chat_title);
        this.button_send = (Button) this.findViewById(R.id.chat_button_send);
        this.button_send.setOnClickListener(this);
        this.button_close = (Button) this.findViewById(R.id.chat_button_close);
        this.button_close.setOnClickListener(this);

        this.edit_message = (EditText) this.findViewById(R.id.chat_edit_message);
        this.edit_message.setOnKeyListener(this);

        this.text_chat = (TextView) this.findViewById(R.id.chat_text);
        this.scroll_view = (ScrollView) this.findViewById(R.id.chat_scroll_view);

        // On each show, the soft keyboard is requested for the message field and native code is
        // told the chat opened.
        this.setOnShowListener(new OnShowListener()
        {

            @Override
            public void onShow(DialogInterface dialog)
            {
                // Показываем экранную клавиатуру для поля ввода
                ((InputMethodManager) ChatDialog.this.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(ChatDialog.this.edit_message, 0);

                // The native open notification is not called from this UI listener directly but
                // passed to SQActivity.safePostToGLThread, as is every native call in this class.
                SQActivity.safePostToGLThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        ChatDialog.this.nativeOnChatOpen();
                    }
                });
            }
        });

        // A Dialog fires its dismiss listener after cancel() as well as dismiss(). So closing by
        // the close button, by Enter, or through hideChatDialogFromNative all reach
        // nativeOnChatClose here.
        this.setOnDismissListener(new OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                SQActivity.safePostToGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ChatDialog.this.nativeOnChatClose();
                    }
                });
            }
        });
    }

    /**
     * Adds one line per call, so appending "hi" then "ok" gives two lines.
     */
    public void appendText(String message)
    {
        this.text_chat.append(message + "\n");
        // The scroll is posted to the ScrollView's queue so it runs after the new text has been
        // laid out. Called at once, fullScroll would use the old content height and could stop
        // short of the last line.
        this.scroll_view.post(new Runnable()
        {

            @Override
            public void run()
            {
                ChatDialog.this.scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    public void clear()
    {
        this.text_chat.setText("");
    }

    /**
     * Restores the send button's label to the R.string.chat_send text. In this class it is reached
     * only from native code, through resetSendButtonTextFromNative.
     */
    public void resetSendButtonText()
    {
        this.button_send.setText(R.string.chat_send);
    }

    @Override
    public void onClick(View view)
    {
        // The click sound plays for any click, including a send with an empty field.
        SQActivity.getInstance().playClickSound();

        if(view == this.button_send)
        {
            // An empty field sends nothing and leaves the dialog open.
            if(this.edit_message.getText().toString().length() == 0)
            {
                return;
            }

            // The false flag tells native code the message came from the button, not the Enter
            // key.
            this.sendChatMessage(this.edit_message.getText().toString(), false);

            this.edit_message.setText("");
        } else if(view == this.button_close)
        {
            ((InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.edit_message.getWindowToken(), 0);

            // Hiding the keyboard first uses the field's window token while the dialog window
            // still exists.
            this.cancel();
        }
    }

    @Override
    public boolean onKey(View view, int key_code, KeyEvent event)
    {
        if(view == this.edit_message && key_code == android.view.KeyEvent.KEYCODE_ENTER)
        {
            // Enter on an empty field sends nothing but still closes the dialog below.
            if(this.edit_message.getText().toString().length() != 0)
            {
                this.sendChatMessage(this.edit_message.getText().toString(), true);
                this.edit_message.setText("");
            }

            ((InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.edit_message.getWindowToken(), 0);
            this.cancel();

            // Returning true consumes Enter so the field does not handle it as well. Every other
            // key returns false and gets default handling.
            return true;
        }

        return false;
    }

    /**
     * Both parameters are final so the anonymous Runnable can capture them for the later native
     * call.
     */
    private void sendChatMessage(final String message, final boolean enter_pressed)
    {
        SQActivity.safePostToGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                ChatDialog.this.nativeSendChatMessage(message, enter_pressed);
            }
        });
    }

    /**
     * Методы java, вызываемые из native
     */

    public static void showChatDialogFromNative()
    {
        // Safe to call from any thread, since the work runs later on the UI thread. If no
        // PokerActivity instance exists at that time, the call is ignored.
        SQActivity.safeRunOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                PokerActivity activity = PokerActivity.getInstance();
                if(activity == null)
                {
                    return;
                }

                activity.chatDialog().show();
            }
        });
    }

    public static void hideChatDialogFromNative()
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PokerActivity activity = PokerActivity.getInstance();
                if(activity == null)
                {
                    return;
                }

                // cancel() rather than hiding directly, so the dismiss listener still notifies
                // native code.
                activity.chatDialog().cancel();
            }
        });
    }

    public static void appendChatMessageFromNative(final String message)
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                PokerActivity activity = PokerActivity.getInstance();
                if(activity == null)
                {
                    return;
                }

                // The message is captured as final and appended on the UI thread, followed by the
                // same scroll to the bottom.
                activity.chatDialog().appendText(message);
            }
        });
    }

    public static void clearChatFromNative()
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                PokerActivity activity = PokerActivity.getInstance();
                if(activity == null)
                {
                    return;
                }

                activity.chatDialog().clear();
            }
        });
    }

    public static void resetSendButtonTextFromNative()
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PokerActivity activity = PokerActivity.getInstance();
                if(activity == null)
                {
                    return;
                }

                activity.chatDialog().resetSendButtonText();
            }
        });
    }

    /**
     * Native-методы, вызываемые из java
     */

    private native void nativeSendChatMessage(String message, boolean enter_pressed);

    private native void nativeOnChatOpen();

    private native void nativeOnChatClose();

}
