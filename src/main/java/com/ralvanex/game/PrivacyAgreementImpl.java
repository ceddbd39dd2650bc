/*
 * Shows the privacy agreement as an AlertDialog built from HTML text and reports the player's
 * choice back through CallbackProxy callback ids. Both methods move onto the UI thread with
 * safeRunOnUiThread and do nothing if SQActivity has no current instance. The first-time dialog
 * cannot be cancelled: its button runs the callback, while Back drops the callback and finishes
 * the activity. The repeat dialog can be cancelled, and cancelling runs a second, separate
 * callback.
 */
package com.ralvanex.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.CallbackProxy;

public class PrivacyAgreementImpl
{
    /**
     * Диалог в первый раз, принятие соглашения с условиями использования
     *
     * @param onButtonClickCallbackId непрозрачный объект, id callback, который нужно вызвать при закрытии диалога
     */
    public static void showAgreementAccept(final String title, final String htmlMessage, final String buttonText, final int onButtonClickCallbackId)
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                SQActivity activity = SQActivity.getInstance();
                // Without an activity there is no window to attach the dialog to, so the request
                // is silently dropped and the callback id is neither run nor dropped.
                if (activity == null)
                    return;

                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(Html.fromHtml(htmlMessage))
                        .setCancelable(false)
                        .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // The button press hands control back to the game by
                                        // running the callback registered under this id.
                                        CallbackProxy.runCallback(onButtonClickCallbackId);
                                    }
                                })
                        .setOnKeyListener(new DialogInterface.OnKeyListener()
                                {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                    {
                                        // if keycode is BACK button, disable it
                                        if (keyCode == KeyEvent.KEYCODE_BACK)
                                        {
                                            // Back means the agreement was not accepted: the
                                            // pending callback is released without being run, then
                                            // the whole activity is closed.
                                            CallbackProxy.dropCallback(onButtonClickCallbackId);

                                            // закрываем всю игру
                                            Activity activity = SQActivity.getInstance();
                                            if (activity != null)
                                                activity.finish();

                                            // Returning true consumes Back so the dialog's own key
                                            // handling never sees it; any other key returns false
                                            // and is processed normally.
                                            return true;
                                        }

                                        return false;
                                    }
                                })
                        .create();

                // show() must come before the lookup below, because the dialog's message TextView
                // is only created when the dialog is shown; before that findViewById would not
                // find it.
                dialog.show();

                // исправляем проблему: при нажатии на ссылку - игнорируется и диалог закрывается
                ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

            }
        });
    }


    /**
     * Диалог повторного вызова информации о соглашении.
     *
     * @param onButtonClickCallbackId обратный вызов по нажатию кнопки
     * @param onCancelCallbackId обратный вызов по нажатию кнопки "Back"
     */
    public static void showAgreementRevoke(final String title, final String htmlMessage, final String buttonText, final int onButtonClickCallbackId, final int onCancelCallbackId)
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                SQActivity activity = SQActivity.getInstance();
                if (activity == null)
                    return;

                // Same content as the first-time dialog, but cancelable, so Back dismisses it and
                // triggers the cancel listener instead of closing the game.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(Html.fromHtml(htmlMessage))
                        .setCancelable(true)
                        .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        CallbackProxy.runCallback(onButtonClickCallbackId);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                                {
                                    @Override
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        // Cancelling reports through the separate cancel id, so
                                        // the caller can tell a dismissal apart from a button
                                        // press.
                                        CallbackProxy.runCallback(onCancelCallbackId);
                                    }
                                })
                        .create();

                // As above, the link handling needs the message view that show() creates.
                dialog.show();

                // исправляем проблему: при нажатии на ссылку - диалог закрывается
                ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }
}
