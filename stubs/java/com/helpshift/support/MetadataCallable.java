/*
 * Stand-in for Helpshift's metadata callback, called when an issue is filed.
 */
package com.helpshift.support;

public interface MetadataCallable {
    Metadata call();
}
