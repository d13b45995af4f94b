/*
 * Filters and sorts the log table in the background for the log screen. The table itself is cached
 * in a static list shared by every loader instance and guarded by the class lock. Each instance
 * holds its own search, level and order, and its last result. It delivers that result again
 * whenever it is started.
 */
package com.sk.vas.tshare.ui.log;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.sk.vas.tshare.db.LogBean;
import com.sk.vas.tshare.db.TSDBM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the log table once and keeps it until updated() or release(); each load then applies the
 * search text, level and order from its args ("search", "level", "desc").
 */
public class LogLoader extends AsyncTaskLoader<List<LogBean>> {

    /**
     * Id of this loader within its LoaderManager.
     */
    public static final int ID = 1;

    /**
     * Null means the next load reads the table again.
     */
    private static List<LogBean> logs;

    private final String search;
    private final int level;
    private final boolean desc;

    private List<LogBean> result;

    public LogLoader(Context context, Bundle args) {
        super(context);
        // Missing args fall back to no search, level 1 and ascending order.
        search = args == null ? "" : args.getString("search", "");
        level = args == null ? 1 : args.getInt("level", 1);
        desc = args != null && args.getBoolean("desc", false);
    }

    /**
     * Clearing the cache makes the next load read the table again.
     */
    public static synchronized void updated() {
        logs = null;
    }

    /**
     * Does the same as updated(): it drops the cached table.
     */
    public static synchronized void release() {
        logs = null;
    }

    /**
     * Synchronized so two loads running together read the table only once.
     */
    private static synchronized List<LogBean> getLogs(Context context) {
        if (logs == null) {
            try {
                logs = TSDBM.getLogs(context);
            } catch (Exception e) {
                // A failed read returns an empty list but leaves the cache null, so the next load
                // tries again.
                return new ArrayList<>();
            }
        }
        return logs;
    }

    /**
     * Level 1 keeps every entry; a higher level keeps entries at that level and above. The search
     * text is matched in the tag or the text.
     */
    static List<LogBean> filter(List<LogBean> list, String search, int level, final boolean desc) {
        // The result is always a new list, so sorting never reorders the cached table.
        List<LogBean> filtered = new ArrayList<>();
        if (list == null) {
            return filtered;
        }
        for (LogBean log : list) {
            // Level 3 keeps entries of level 3 and higher; level 1 or below keeps every entry.
            if (level > 1 && log.level < level) {
                continue;
            }
            // The match is a case-sensitive substring test; a null or empty search keeps every
            // entry.
            if (search != null && search.length() > 0
                    && !(log.tag != null && log.tag.contains(search))
                    && !(log.text != null && log.text.contains(search))) {
                continue;
            }
            filtered.add(log);
        }
        // Collections.sort is stable, so entries with the same time keep their table order.
        Collections.sort(filtered, new Comparator<LogBean>() {
            @Override
            public int compare(LogBean a, LogBean b) {
                int c = Long.compare(a.time, b.time);
                return desc ? -c : c;
            }
        });
        return filtered;
    }

    @Override
    public List<LogBean> loadInBackground() {
        return filter(getLogs(getContext()), search, level, desc);
    }

    @Override
    public void deliverResult(List<LogBean> data) {
        // The result is kept even while stopped, so onStartLoading can deliver it later.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // A content change, or having no result yet, starts a background load.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels any running load and drops the result, so the next start loads again.
        super.onReset();
        onStopLoading();
        result = null;
    }
}
