/*
 * Defines the four-level destination to which Logger forwards each tagged message.
 */
package com.anchorfree.hydrasdk.logging;

public interface LogSink {
    /**
     * Discards every message; Logger starts with this sink and keeps it until setSink is called.
     */
    LogSink NO_OP = new LogSink() {
        @Override
        public void verbose(String tag, String message) {

        }

        @Override
        public void debug(String tag, String message) {

        }

        @Override
        public void warn(String tag, String message) {

        }

        @Override
        public void error(String tag, String message) {

        }
    };

    void verbose(String tag, String message);

    void debug(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);
}
