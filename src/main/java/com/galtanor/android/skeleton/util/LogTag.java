package com.galtanor.android.skeleton.util;

/**
 * Tag of a log line: the short name shown in the log for the class that writes it.
 */
public class LogTag {
    private final String name;

    /**
     * Only name is kept. className and thread are accepted and dropped, so toString never shows
     * them.
     */
    public LogTag(String className, String name, Thread thread) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
