/*
 * Stand-in for the VK SDK's API response.
 */
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public final JSONObject json;
    public final String responseString;

    VKResponse(JSONObject json, String responseString) {
        this.json = json;
        this.responseString = responseString;
    }
}
