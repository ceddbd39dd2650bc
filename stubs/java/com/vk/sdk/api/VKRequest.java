/*
 * Stand-in for the VK SDK's API request. Nothing is sent: an executed request is kept in
 * executed() with its method and parameters until a test answers it as the API would, with
 * respond(body): a JSON body with an "error" fails it, any other completes it.
 */
package com.vk.sdk.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VKRequest {
    public enum VKProgressType { Download, Upload }

    public static abstract class VKRequestListener {
        /**
         * All four are abstract here, so a listener must implement each, while the VK SDK gives
         * them empty bodies.
         */
        public abstract void onComplete(VKResponse response);
        public abstract void onError(VKError error);
        public abstract void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal);
        public abstract void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts);
    }

    private static final List<VKRequest> s_executed = new ArrayList<VKRequest>();

    public final String methodName;
    private final VKParameters m_parameters;
    private VKRequestListener m_listener = null;

    public VKRequest(String method, VKParameters parameters) {
        methodName = method;
        m_parameters = parameters;
    }

    /** Requests executed so far, oldest first; a test may clear it. */
    public static List<VKRequest> executed() {
        return s_executed;
    }

    public VKParameters getMethodParameters() {
        return m_parameters;
    }

    public void executeWithListener(VKRequestListener listener) {
        m_listener = listener;
        s_executed.add(this);
    }

    public void respond(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        if (json.has("error")) {
            m_listener.onError(new VKError(json.get("error").toString()));
        } else {
            m_listener.onComplete(new VKResponse(json, body));
        }
    }

    @Override
    public String toString() {
        return methodName + " " + m_parameters;
    }
}
