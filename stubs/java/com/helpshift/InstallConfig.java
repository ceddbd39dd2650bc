/*
 * Stand-in for Helpshift's install configuration: logging and support screen orientation.
 */
package com.helpshift;

public class InstallConfig {
    public final boolean enableLogging;
    public final int screenOrientation;

    private InstallConfig(boolean enableLogging, int screenOrientation) {
        this.enableLogging = enableLogging;
        this.screenOrientation = screenOrientation;
    }

    public static class Builder {
        private boolean m_enableLogging = false;
        private int m_screenOrientation = -1;

        public Builder setEnableLogging(boolean enable) {
            m_enableLogging = enable;
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            m_screenOrientation = orientation;
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig(m_enableLogging, m_screenOrientation);
        }
    }
}
