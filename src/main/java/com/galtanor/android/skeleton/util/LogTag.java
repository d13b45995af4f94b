package com.galtanor.android.skeleton.util;

/**
 * Tag of a log line: the class that writes it and the short name shown in the log.
 */
public class LogTag {
    private final String className;
    private final String name;
    private final String threadName;

    public LogTag(String className, String name, Thread thread) {
        this.className = className;
        this.name = name;
        this.threadName = thread == null ? null : thread.getName();
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        return name;
    }
}
