/*
 * Prepares the process before any activity runs. It loads the native library when the class loads.
 * In attachBaseContext it installs multidex, keeps the instance for static access, lets native
 * code start through onReady, sets the native log directory and configures ACRA. Last, it wraps
 * the default uncaught exception handler, so a crash is logged and flushed to the native log
 * before the earlier handler sees it.
 */
package com.ralvanex.framework;

import com.ralvanex.framework.resources.FileSystem;
import com.ralvanex.framework.utils.LOG;

import org.acra.ACRA;
import org.acra.config.ConfigurationBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SQApplication extends android.app.Application
{
    private class SQUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
    {
        private Thread.UncaughtExceptionHandler m_default_handler = null;

        SQUncaughtExceptionHandler(Thread.UncaughtExceptionHandler default_handler)
        {
            m_default_handler = default_handler;
        }

        /**
         * Writes the whole stack trace to the native log and flushes it before delegating, so the
         * trace is flushed before the previous handler runs; that handler may end the process.
         */
        public void uncaughtException(Thread thread, Throwable e)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            LOG.ERROR(sw.toString());
            LOG.nativeFlushLogFile();

            if (m_default_handler != null)
                m_default_handler.uncaughtException(thread, e);
        }
    }

    static
    {
        System.loadLibrary("pokerjet");
    }

    private static SQApplication m_instance = null;

    /**
     * Crash reports are posted here; the URL is the crash_report_url setting.
     */
    public static String getCrashReportUrl()
    {
        return m_instance.getString(R.string.crash_report_url);
    }

    protected void attachBaseContext(android.content.Context base)
    {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
        // getCrashReportUrl dereferences m_instance, so it works only once this assignment has
        // run.
        m_instance = this;

        onReady();

        LOG.nativeSetLogDirectoryPath(FileSystem.getStoragePath(this));

        // Crash reports go to the report server and to a file; ACRA's handler is the one that
        // the handler below passes crashes on to.
        ACRA.init(this, new ConfigurationBuilder(this)
                .setReportSenderFactoryClasses(SQHttpReportSender.Factory.class, SQReportSaver.Factory.class)
                .setAlsoReportToAndroidFramework(true));

        // Read after ACRA.init, so the wrapper chains to whatever handler is installed at that
        // point; if there is no previous handler, crashes are only logged.
        Thread.UncaughtExceptionHandler default_handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new SQUncaughtExceptionHandler(default_handler));
    }

    public static native void onReady();
}
