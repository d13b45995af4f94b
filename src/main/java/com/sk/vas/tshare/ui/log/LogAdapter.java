/*
 * Adapts the log entries held in a list to rows built in code. There is no layout file: each row
 * is a horizontal pair of text views. The adapter keeps the current search, level and order. Each
 * setter stores its value and refilters the rows already held through LogLoader.filter, so the
 * list on screen and the loader's results follow the same rules.
 */
package com.sk.vas.tshare.ui.log;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.vas.tshare.db.LogBean;
import com.sk.vas.tshare.util.TSUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the log screen: time on the left, tag and text on the right. The search, level and order
 * setters apply at once to the rows held, until the loader delivers the reloaded list.
 */
public class LogAdapter extends BaseAdapter {

    private final Context context;
    /**
     * setData replaces this reference and never leaves it null.
     */
    private List<LogBean> data = new ArrayList<>();
    /**
     * These defaults are the same as LogLoader's when its args are missing.
     */
    private String search = "";
    private int level = 1;
    private boolean desc = false;

    public LogAdapter(Context context) {
        this.context = context;
    }

    public List<LogBean> getData() {
        return data;
    }

    public void setData(List<LogBean> logs) {
        // The list is kept as given, not copied; null becomes an empty list, so getCount returns
        // 0.
        data = logs == null ? new ArrayList<LogBean>() : logs;
        notifyDataSetChanged();
    }

    public void setSearch(String search) {
        this.search = search;
        // Filtering starts from the rows already held, so a narrower search takes effect at once.
        // For example, with level 3 set, going back to 1 leaves out rows below level 3 until new
        // data arrives.
        setData(LogLoader.filter(data, search, level, desc));
    }

    public void setLevel(int level) {
        this.level = level;
        setData(LogLoader.filter(data, search, level, desc));
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
        setData(LogLoader.filter(data, search, level, desc));
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public LogBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever filtering reorders the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has its two text views; only a new row builds them.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView tvTime = new TextView(context);
            TextView tvText = new TextView(context);
            // This gap of 16 pixels separates the text from the time column.
            tvText.setPadding(16, 0, 0, 0);
            row.addView(tvTime, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Zero width with weight 1 lets the text take whatever width the time leaves.
            row.addView(tvText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Child 0 holds the time and child 1 holds the tag and text, matching the order they were
        // added.
        LogBean log = data.get(position);
        ((TextView) row.getChildAt(0)).setText(TSUtil.formatTime(log.time));
        ((TextView) row.getChildAt(1)).setText(log.tag + " " + log.text);
        return row;
    }
}
