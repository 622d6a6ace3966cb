/*
 * Writes each message to the Android log, then forwards it to every registered LoggerBackend; the
 * backend set is shared across threads and guarded by synchronized blocks. Static methods take an
 * explicit tag, while instances made by getLogger hold a fixed tag and call those static methods.
 * noticeError prints the stack trace and hands the exception itself to backends instead of a text
 * line.
 */
package com.zaldaro.syossdk;

import android.util.Log;

import java.util.HashSet;

public class Logger {

    public interface LoggerBackend {
        void log(String tag, String message, ErrorLevel errorLevel);
        void noticeError(String tag, Exception ex);
    }

    public enum ErrorLevel {
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR);

        private int rawLevel;

        ErrorLevel(int rawLevel) { this.rawLevel = rawLevel; }
    }

    /**
     * A HashSet, so adding the same backend twice registers it once, and the order in which
     * backends are called is unspecified.
     */
    private static final HashSet<LoggerBackend> backends = new HashSet<>();
    public static void addBackend(LoggerBackend backend) {
        synchronized (backends) {
            backends.add(backend);
        }
    }
    public static void removeBackend(LoggerBackend backend) {
        synchronized (backends) {
            backends.remove(backend);
        }
    }

    public static void v(String tag, String message) { log(tag, message, ErrorLevel.VERBOSE); };
    public static void d(String tag, String message) { log(tag, message, ErrorLevel.DEBUG); };
    public static void i(String tag, String message) { log(tag, message, ErrorLevel.INFO); };
    public static void w(String tag, String message) { log(tag, message, ErrorLevel.WARN); };
    public static void e(String tag, String message) { log(tag, message, ErrorLevel.ERROR); };

    public static void log(String tag, String message, ErrorLevel errorLevel) {
        // Log.println runs outside the lock, so the platform log gets the line even while another
        // thread holds backends. A backend must not add or remove backends from inside log,
        // because the set is being iterated at that point.
        Log.println(errorLevel.rawLevel, tag, message);
        synchronized (backends) {
            for (LoggerBackend backend: backends)
                backend.log(tag, message, errorLevel);
        }
    }
    public static void noticeError(String tag, Exception ex) {
        ex.printStackTrace();
        synchronized (backends) {
            for (LoggerBackend backend: backends)
                backend.noticeError(tag, ex);
        }
    }

    /**
     * Generate a logger for the specified parameter
     * @param tag Tag to specify this logger
     * @return New logger using this tag
     */
    public static Logger getLogger(String tag) { return new Logger(tag); }
    /**
     * Generate a logger for the specified parameter
     * @param cls Logging class
     * @return New logger using this class details
     */
    public static Logger getLogger(Class cls) { return getLogger(cls.getSimpleName()); }
    /**
     * Generate a logger for the specified parameter
     * @param obj Logging object
     * @return New logger using this object details
     */
    public static Logger getLogger(Object obj) { return getLogger(obj.getClass()); }

    private final String tag;
    private Logger(String tag) { this.tag = tag; }

    public void v(String message) { log(tag, message, Logger.ErrorLevel.VERBOSE); };
    public void d(String message) { log(tag, message, Logger.ErrorLevel.DEBUG); };
    public void i(String message) { log(tag, message, Logger.ErrorLevel.INFO); };
    public void w(String message) { log(tag, message, Logger.ErrorLevel.WARN); };
    public void e(String message) { log(tag, message, Logger.ErrorLevel.ERROR); };
    /**
     * Falls back to the exception's class name when getMessage is null, so the logged text is
     * never null.
     */
    public void e(Exception ex) { log(tag, ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName(), Logger.ErrorLevel.ERROR); };
    public void log(String message, ErrorLevel errorLevel) { log(tag, message, errorLevel); };
    /**
     * Logs the message at ERROR first, then prints the stack trace and notifies backends, so each
     * backend sees both a log call and a noticeError call.
     */
    public void noticeError(Exception ex) { e(ex); noticeError(tag, ex); };
}
