package com.parse;

/** Parse keeps static state; each test's application initializes it again. */
public class ParseReset {
    public static void reset() {
        Parse.destroy();
    }
}
