/*
 * Stand-in for the Fyber SDK's ad formats: only rewarded video is requested here.
 */
package com.fyber.ads;

public enum AdFormat {
    REWARDED_VIDEO
}
