/*
 * Stand-in for the VK SDK's API method groups: only groups.join.
 */
package com.vk.sdk.api;

public class VKApi {
    public static Groups groups() {
        return new Groups();
    }

    public static class Groups {
        public VKRequest join(VKParameters parameters) {
            return new VKRequest("groups.join", parameters);
        }
    }
}
