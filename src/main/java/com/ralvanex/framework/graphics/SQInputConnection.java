/*
 * Mirrors the soft keyboard's text to native code. After each edit through this connection
 * (committed or composing text, deletions, DEL and digit keys), the whole current text is posted
 * to the GL thread through nativeSetText; ENTER posts nativeStopInput instead. setText replaces
 * the buffer without telling native code.
 */
package com.ralvanex.framework.graphics;

import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.ralvanex.framework.SQActivity;

public class SQInputConnection extends BaseInputConnection
{
  public SQInputConnection( SQGLSurfaceView view )
  {
    // true requests a full editor, so getEditable holds real text for the overrides to read.
    super(view, true);
  }

  public void setText( String text )
  {
    getEditable().clear();
    getEditable().append(text);
  }

  @Override
  public boolean commitText(CharSequence text, int newCursorPosition) {
    boolean result = super.commitText(text, newCursorPosition);
    updateText();
    return result;
  }

  @Override
  public boolean setComposingText(CharSequence text, int newCursorPosition) {
    boolean result = super.setComposingText(text, newCursorPosition);
    updateText();
    return result;
  }

  @Override
  public boolean sendKeyEvent(KeyEvent event) {
    boolean result = super.sendKeyEvent(event);

    // Keys are applied here on key-down only, so each press changes the buffer once; DEL on an
    // empty buffer still sends the text.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
        if (getEditable().length() > 0)
          getEditable().delete(getEditable().length()-1, getEditable().length());
        updateText();
      }
      else if (event.getKeyCode() >= KeyEvent.KEYCODE_0
          && event.getKeyCode() <= KeyEvent.KEYCODE_9)
      {
        // Example: KEYCODE_5 minus KEYCODE_0 gives 5, appended as "5".
        int digit = event.getKeyCode()-KeyEvent.KEYCODE_0;
        getEditable().append(Integer.toString(digit));
        updateText();
      }
      else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
      {
        SQActivity.safePostToGLThread( new Runnable() {
          @Override
          public void run() {
            nativeStopInput();
          }
        });
      }
    }

    return result;
  }

  @Override
  public boolean deleteSurroundingText(int beforeLength, int afterLength) {
    boolean result = super.deleteSurroundingText(beforeLength, afterLength);
    updateText();
    return result;
  }

  private void updateText()
  {
    // Turned into a String here so the GL thread gets a snapshot, not the Editable that keeps
    // changing.
    final String result_text = getEditable().toString();
    SQActivity.safePostToGLThread( new Runnable() {
      @Override
      public void run() {
        nativeSetText(result_text);
      }
    } );
  }

  private static native void nativeStopInput();
  private static native void nativeSetText( String text );
}
