/*
 * Stand-in for the Fyber SDK's integration check: it succeeds once the SDK is started, with no
 * mediation bundles (none are integrated here), and fails before that.
 */
package com.fyber.utils.testsuite;

import com.fyber.Fyber;

import java.util.ArrayList;

public class IntegrationAnalyzer {
    public static class FailReason {
        private final String m_message;

        FailReason(String message) {
            m_message = message;
        }

        public String getMessage() {
            return m_message;
        }
    }

    public static void analyze(IntegrationAnalysisListener listener) {
        if (Fyber.settings == null) {
            listener.onAnalysisFailed(new FailReason("Fyber SDK is not started"));
        } else {
            listener.onAnalysisSucceeded(new IntegrationReport(new ArrayList<MediationBundleInfo>(),
                    new ArrayList<MediationBundleInfo>()));
        }
    }
}
