/*
 * Acts as a tagged logging front end. Each Logger holds a fixed tag, and every call forwards that
 * tag and the message to one static LogSink shared by all instances, which defaults to the no-op
 * sink.
 */
package com.anchorfree.hydrasdk.logging;

public class Logger {

    /**
     * Read on every call, so setSink also redirects loggers that were created before it.
     */
    private static LogSink sink = LogSink.NO_OP;
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger forClass(Class clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public static Logger forName(String name) {
        return new Logger(name);
    }

    public static void setSink(LogSink sink) {
        Logger.sink = sink;
    }

    /**
     * Turns a null throwable or a null message into an empty string, so logThrowable never hands
     * null to the sink.
     */
    private String messageOf(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        String message = throwable.getMessage();
        if (message == null) {
            message = "";
        }

        return message;
    }

    public void verboseFormat(String format, Object... args) {
        verbose(String.format(format, args));
    }

    public void logThrowable(Throwable throwable) {
        sink.error(tag, messageOf(throwable));
    }

    public void verbose(String message) {
        sink.verbose(tag, message);
    }

    public void errorFormat(String format, Object... args) {
        error(String.format(format, args));
    }

    public void error(String message) {
        sink.error(tag, message);
    }

    public void debug(String message) {
        sink.debug(tag, message);
    }

    public void warn(String message) {
        sink.warn(tag, message);
    }
}
