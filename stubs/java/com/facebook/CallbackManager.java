/*
 * Stand-in for the Facebook SDK's CallbackManager: it hands the result of a screen the SDK
 * started for result to the callback registered for that request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Takes the answer of one SDK screen. */
    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> m_handlers = new HashMap<Integer, ResultHandler>();

    /** A later registration for the same request code replaces the earlier one. */
    public void register(int requestCode, ResultHandler handler) {
        m_handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = m_handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }
}
