/*
 * Stand-in for the maker's logging library com.elvalio.logger, which no registry serves: only the
 * members that droidrecorder calls. It prints level, tag and message to standard error, with no
 * Android class, so that the library also runs on a plain JVM.
 */
package com.elvalio.logger;

public final class Timber {

    private static final Tree UNTAGGED = new Tree(null);

    private Timber() {
    }

    public static Tree tag(String tag) {
        return new Tree(tag);
    }

    public static void d(String message, Object... args) {
        UNTAGGED.log("D", null, message, args);
    }

    public static void v(String message, Object... args) {
        UNTAGGED.log("V", null, message, args);
    }

    public static void w(String message, Object... args) {
        UNTAGGED.log("W", null, message, args);
    }

    public static void e(String message, Object... args) {
        UNTAGGED.log("E", null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        UNTAGGED.log("E", throwable, message, args);
    }

    public static final class Tree {
        private final String tag;

        private Tree(String tag) {
            this.tag = tag;
        }

        public void d(String message, Object... args) {
            log("D", null, message, args);
        }

        public void i(String message, Object... args) {
            log("I", null, message, args);
        }

        private void log(String level, Throwable throwable, String message, Object... args) {
            String text = args.length > 0 ? String.format(message, args) : message;
            System.err.println(tag == null ? level + ": " + text : level + "/" + tag + ": " + text);
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }
}
