/*
 * Builds a single multi-line debug message from a fresh Throwable's frames, each prefixed the way
 * Java prints exception traces, and logs it through Timber under the given tag.
 */
package com.elvalio.droidrecorder;

import com.elvalio.logger.Timber;

/**
 * Logs the calling thread's stack trace under a tag, to follow which code drives the recorder.
 */
class StackTracePrinter {

    static void printStackTrace(String tag) {
        StringBuilder trace = new StringBuilder("Stack trace:");
        StackTraceElement[] elements = new Throwable().getStackTrace();
        // Element 0 is this method; the trace starts at its caller.
        for (int i = 1; i < elements.length; i++) {
            trace.append("\n\tat ").append(elements[i]);
        }
        Timber.tag(tag).d(trace.toString());
    }
}
