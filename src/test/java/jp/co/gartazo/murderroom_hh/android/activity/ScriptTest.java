/*
 * Base for script tests run under Robolectric. play feeds a script line by line to Start.play and
 * returns everything printed to standard output; assertPrints checks that output for expected
 * substrings.
 */
package jp.co.gartazo.murderroom_hh.android.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.emo_framework.Start;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs a script through the start, as the engine would, and returns what it printed. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScriptTest {
    protected static String play(String script) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stream is restored in finally, so a failing script does not leave System.out
        // redirected for later tests.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Start.play(new BufferedReader(new StringReader(script)));
        } finally {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        // Copies the captured text to the real output so it still appears in the test log.
        out.print(text);
        // Any error: line fails the test, even when the caller's own checks would pass.
        assertFalse(text, text.contains("error:"));
        return text;
    }

    /**
     * Each string is matched as a substring anywhere in the output; the order is not checked, and
     * one string can span several lines.
     */
    protected static void assertPrints(String printed, String... expected) {
        for (String line : expected) {
            assertTrue(line + " in\n" + printed, printed.contains(line));
        }
    }
}
