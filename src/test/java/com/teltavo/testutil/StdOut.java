/*
 * Swaps System.out for a stream over an in-memory buffer while the code runs, then returns what
 * the code printed.
 */
package com.teltavo.testutil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Captures what a piece of code prints on System.out.
 */
public final class StdOut {

    private StdOut() {}

    public static String capture(Runnable code) {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            code.run();
        } finally {
            // Restoring in finally puts System.out back even when the code throws.
            System.setOut(original);
        }
        return buffer.toString();
    }
}
