package com.parse;

/**
 * Test helper: lets each Robolectric test initialize Parse again in the same JVM.
 */
public class ParseReset {
    public static void destroy() {
        Parse.destroy();
    }
}
