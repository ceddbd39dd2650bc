/*
 * Adds to the framework configuration a key name for a stored refresh token and a request code for
 * ad video results.
 */
package com.ralvanex.game;

public interface Config extends com.ralvanex.framework.Config {

    public static String ODNOKLASSNIKI_REFRESH_TOKEN = "ODNOKLASSNIKI_REFRESH_TOKEN";

    public static interface IntentRequestCodes extends com.ralvanex.framework.Config.IntentRequestCodes {
      int FYBER_AD_VIDEO = 1000;
    }
}
