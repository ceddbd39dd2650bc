/*
 * Stand-in for the Fyber SDK's integration report: the mediation bundles started and not started.
 */
package com.fyber.utils.testsuite;

import java.util.List;

public class IntegrationReport {
    private final List<MediationBundleInfo> m_started;
    private final List<MediationBundleInfo> m_unstarted;

    IntegrationReport(List<MediationBundleInfo> started, List<MediationBundleInfo> unstarted) {
        m_started = started;
        m_unstarted = unstarted;
    }

    public List<MediationBundleInfo> getStartedBundles() {
        return m_started;
    }

    public List<MediationBundleInfo> getUnstartedBundles() {
        return m_unstarted;
    }
}
