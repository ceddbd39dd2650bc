/*
 * Shows an alert dialog for native code, posting the build to the UI thread and reporting button
 * presses and cancels back through CallbackProxy to the GL thread. Each outcome carries its own
 * callback id.
 */
package com.ralvanex.framework.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralvanex.framework.SQActivity;

class NativeTextDialog
{
	/**
	 * With no activity it returns without showing anything or running any callback. Both button
	 * texts must be non-null; an empty text leaves that button out.
	 */
	private static void showDialog(final String title, final String message,
								   final int on_cancel_callback_id,
								   final String positive_text, final int on_positive_callback_id,
								   final String negative_text, final int on_negative_callback_id )
	{
			final SQActivity activity = SQActivity.getInstance();
			if( activity == null )
			{
				return;
			}
			final AlertDialog.Builder dialog_builder = new AlertDialog.Builder(activity);
			dialog_builder.setTitle( title );
			dialog_builder.setMessage( message );
			// Runs on back press or an outside touch, and also after the negative button, because
			// that button calls cancel.
			dialog_builder.setOnCancelListener( new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					CallbackProxy.runCallback(on_cancel_callback_id);
				}
			});
			if( positive_text.length() != 0 )
			{
				dialog_builder.setPositiveButton( positive_text, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int id )
					{
						CallbackProxy.runCallback( on_positive_callback_id );
						// dismiss does not fire the cancel listener, so a positive press runs only
						// the positive callback.
						dialog.dismiss();
					}
				} );
			}
			if( negative_text.length() != 0 )
			{
				dialog_builder.setNegativeButton( negative_text, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int id )
					{
						CallbackProxy.runCallback( on_negative_callback_id );
						// cancel fires the cancel listener, so a negative press runs the negative
						// callback and then the cancel callback.
						dialog.cancel();
					}
				} );
			}
			final AlertDialog dialog = dialog_builder.create();
			dialog.setOwnerActivity( activity );
			dialog.show();
	}

	public static void showDialogFromNative(final String caption, final String text,
											final int on_cancel_callback_id,
								   			final String positive_button_text, final int on_positive_callback_id,
								   			final String negative_button_text, final int on_negative_callback_id )
	{
		SQActivity.safeRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(caption, text, on_cancel_callback_id,
						positive_button_text, on_positive_callback_id,
						negative_button_text, on_negative_callback_id);
			}
		});
	}
}
