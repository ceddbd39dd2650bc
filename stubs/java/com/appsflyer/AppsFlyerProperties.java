/*
 * Stand-in for AppsFlyer's properties: the email hashing types the project uses.
 */
package com.appsflyer;

public class AppsFlyerProperties {
    /**
     * The real enum has more hashing types than MD5.
     */
    public enum EmailsCryptType {
        MD5
    }
}
