/*
 * Extends the framework's Application start-up with three SDK initializers, each given this
 * Application.
 */
package com.ralvanex.game;

import com.ralvanex.framework.SQApplication;
import com.ralvanex.game.ad.AppsFlyerImpl;
import com.ralvanex.game.socialapi.VkontakteImpl;

/**
 * The game's Application: the framework start-up, then the SDKs that are set up once per process.
 */
public class PokerApplication extends SQApplication
{
    @Override
    public void onCreate()
    {
        // The framework's own setup runs first, so the SDKs start after it.
        super.onCreate();
        AppsFlyerImpl.initialize(this);
        HelpShiftImpl.initialize(this);
        VkontakteImpl.initialize(this);
    }
}
