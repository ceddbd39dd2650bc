/*
 * Stand-in for Helpshift's issue metadata: the values it was made with.
 */
package com.helpshift.support;

import java.util.Map;

public class Metadata {
    public final Map<String, Object> values;

    public Metadata(Map<String, Object> values) {
        this.values = values;
    }
}
