/*
 * Calls every CallbackProxy.runCallback overload and dropCallback once, each with its own id as
 * the first argument. It then checks that the native log holds one matching call per invocation,
 * in call order. The expected lines show how the recorded arguments are rendered: strings quoted,
 * a String array in brackets, numbers and booleans bare, and non-ASCII text passed through
 * unchanged. Only lines starting with "CallbackProxy." are compared, so other native calls made
 * during startGame do not affect the result.
 */
package com.ralvanex.framework.utils;

import static org.junit.Assert.assertEquals;

import com.ralvanex.pokerjet.GameHost;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

public class CallbackProxyTest extends GameHost {
    @Test
    public void everyOverloadAndDropReachTheEngineInOrder() throws Exception {
        startGame();
        CallbackProxy.runCallback(1);
        CallbackProxy.runCallback(2, true);
        CallbackProxy.runCallback(3, 7);
        CallbackProxy.runCallback(4, 7, 8);
        CallbackProxy.runCallback(5, "Привет");
        CallbackProxy.runCallback(6, "a", 7);
        CallbackProxy.runCallback(7, "a", "b");
        CallbackProxy.runCallback(8, "a", "b", 7);
        CallbackProxy.runCallback(9, "a", "b", false);
        CallbackProxy.runCallback(10, "a", "b", 7, true);
        CallbackProxy.runCallback(11, "a", "b", true, false);
        // The explicit array selects the array overload rather than the two-string one used with
        // id 7, and it is logged as one bracketed argument.
        CallbackProxy.runCallback(12, new String[] {"a", "b"});
        CallbackProxy.runCallback(13, "a", "b", "c", 7);
        CallbackProxy.dropCallback(14);

        assertEquals(Arrays.asList(
                "CallbackProxy.nativeRunCallback(1)",
                "CallbackProxy.nativeRunCallback(2, true)",
                "CallbackProxy.nativeRunCallback(3, 7)",
                "CallbackProxy.nativeRunCallback(4, 7, 8)",
                "CallbackProxy.nativeRunCallback(5, \"Привет\")",
                "CallbackProxy.nativeRunCallback(6, \"a\", 7)",
                "CallbackProxy.nativeRunCallback(7, \"a\", \"b\")",
                "CallbackProxy.nativeRunCallback(8, \"a\", \"b\", 7)",
                "CallbackProxy.nativeRunCallback(9, \"a\", \"b\", false)",
                "CallbackProxy.nativeRunCallback(10, \"a\", \"b\", 7, true)",
                "CallbackProxy.nativeRunCallback(11, \"a\", \"b\", true, false)",
                "CallbackProxy.nativeRunCallback(12, [\"a\", \"b\"])",
                "CallbackProxy.nativeRunCallback(13, \"a\", \"b\", \"c\", 7)",
                "CallbackProxy.nativeDropCallback(14)"),
                nativeLog().stream().filter(l -> l.startsWith("CallbackProxy.")).collect(Collectors.toList()));
    }
}
