/*
 * Stand-in for the Fyber SDK's description of a mediation bundle (ad network adapter).
 */
package com.fyber.utils.testsuite;

public class MediationBundleInfo {
    private final String m_networkName;
    private final String m_version;
    private final boolean m_integrated;

    MediationBundleInfo(String networkName, String version, boolean integrated) {
        m_networkName = networkName;
        m_version = version;
        m_integrated = integrated;
    }

    public String getNetworkName() {
        return m_networkName;
    }

    public String getVersion() {
        return m_version;
    }

    public boolean isIntegrated() {
        return m_integrated;
    }
}
