/*
 * Shows stored log entries in a list that can be filtered by search text and minimum level, sorted
 * by time, cleared, or sent through an email app chooser. onResume builds the adapter and
 * ListView, starts the loader and wires each control. Every control change updates the shared
 * fields search, level and desc, passes the change to the adapter, and restarts the loader with
 * those three values in a Bundle. onLoadFinished hands the result to the adapter, updates the
 * title count and scrolls. New entries reported by TSDBM also trigger a reload, and onDestroy
 * releases the static TSDBM, LogLoader and sync resources.
 */
package com.sk.vas.tshare.ui.log;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanor.android.skeleton.app.GaltanorActivity;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.db.LogBean;
import com.sk.vas.tshare.db.TSDBM;
import com.sk.vas.tshare.sync.SyncManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LogsActivity extends GaltanorActivity implements LoaderManager.LoaderCallbacks<List<LogBean>>, TSDBM.LogUpdateListener
{
    /**
     * search, level and desc together form the current query, and every loader restart copies them
     * into the Bundle under the keys "search", "level" and "desc".
     */
    String search = "";
    /**
     * Level 1 means all levels, and values 2 to 7 map to VERBOSE through ASSERT, as in
     * getLevelName.
     */
    private int level = 1;// all
    /**
     * When false, entries are in ascending time order; the value also picks the scroll target in
     * onLoadFinished.
     */
    private boolean desc = false;
    private ListView lv;
    private LogAdapter adapter;
    private String mdn;

    /**
     * This is set only in onResume when a sync type is stored, so every use checks for null.
     */
    private SyncManager syncManager;

    @Override
    protected String getAppName() { return getString(R.string.app_name); }

    @Override
    protected void onTestScriptClosed() { }

    @Override
    protected String getPhoneNumber()
    {
        // The number is looked up once and cached; a null result is looked up again on the next
        // call.
        if (mdn == null)
            mdn = Util.getPhoneNumber(getApplicationContext());
        return mdn;
    }

    @Override
    protected String getVersionName() { return "4.12"; }

    /**
     * The subject is built from build model, SDK level, phone number and a timestamp, and the body
     * has one text line per adapter entry. The email app is opened with ACTION_SENDTO.
     */
    private void sendLogsByEmail()
    {
        List<LogBean> list = adapter.getData();
        // With an empty list, a toast is shown and no intent is sent.
        if (list.size() == 0)
        {
            Util.toastShort(getApplicationContext(), "empty log.");
            return;
        }

        String documentPath = "Tshare_41200" + "_" + "release";
        documentPath += "_" + Build.MODEL;
        documentPath += "_" + Build.VERSION.SDK_INT;
        final String phoneNumber = Util.getPhoneNumber(getApplicationContext());
        documentPath += "_" + phoneNumber;
        documentPath += "_" + DateFormat.format("MMddHH_mmss", new Date(System.currentTimeMillis()));
        documentPath += ".log";

        // The body is capped at 1,048,576 characters, which is also the buffer's initial capacity.
        final int baseLimit = 1024 * 1024;
        StringBuffer sb = new StringBuffer(baseLimit);
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

        for (LogBean logBean : list)
        {
            // Each line reads maker, time, level letter, tag and text. For example, maker 0, level
            // 6, tag "Net" and text "fail" give "H <time> E Net fail".
            String info = logBean.maker == 0 ? "H " : "W ";
            info += timeFormat.format(new Date(logBean.time));
            // The letters match the initials in getLevelName, and any other value, including 1,
            // gives "?".
            if (logBean.level == 2)
                info += " V ";
            else if (logBean.level == 3)
                info += " D ";
            else if (logBean.level == 4)
                info += " I ";
            else if (logBean.level == 5)
                info += " W ";
            else if (logBean.level == 6)
                info += " E ";
            else if (logBean.level == 7)
                info += " A ";
            else
                info += " ? ";
            info += logBean.tag;
            info += " " + logBean.text;
            // Stops at the first entry (plus its newline) that no longer fits in the space left
            // under baseLimit, dropping it and everything after it.
            if (baseLimit - sb.length() <= info.length())
                break;
            sb.append(info);
            sb.append("\n");
        }

        // A mailto URI with ACTION_SENDTO limits the matching apps to those that handle email
        // addresses.
        Uri uri = Uri.fromParts(     // uri to send
                "mailto",            // scheme
                "logs@example.com", // email to whom
                null);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, documentPath); // name of the file
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString()); // info

        // createChooser shows the app picker on every send, not a stored default.
        startActivity(Intent.createChooser(intent, "Send Logs."));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
    }

    @Override
    public Loader<List<LogBean>> onCreateLoader(int id, Bundle args)
    {
        // args is null on the first initLoader call from onResume and holds the query Bundle on
        // restarts.
        return new LogLoader(getApplicationContext(), args);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // These listener and database releases are static calls, pairing with setLogUpdateListener
        // in onResume.
        TSDBM.releaseLogUpdateListener();
        TSDBM.close();
        LogLoader.release();
        if (syncManager != null)
            syncManager.release();
        finish();
    }

    @Override
    public void onLoadFinished(Loader<List<LogBean>> loader, List<LogBean> logs)
    {
        // The adapter receives the list even when it is null, and tv_info is shown only when there
        // are no entries.
        adapter.setData(logs);
        if (logs != null && logs.size() != 0)
        {
            findViewById(R.id.tv_info).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tv_title)).setText("TShare Logs " + logs.size());
        }
        else
        {
            findViewById(R.id.tv_info).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_title)).setText("TShare Logs 0");
        }

        // With descending order the newest entry is at the top, so row 0 is selected; otherwise
        // the last row is selected.
        if (desc)
            lv.setSelection(0);
        else
            lv.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onLoaderReset(Loader<List<LogBean>> loader)
    {
        // The adapter drops the loader's list once the loader is reset.
        adapter.setData(null);
    }
    
    @Override
    public void onLogUpdated(int category, int id, long time, String tag, String text)
    {
        try
        {
            // The callback's arguments are not used, and any new entry reloads the whole list with
            // the current query.
            LogLoader.updated();
            adapter.setDesc(desc);
            Bundle bundle = new Bundle();
            bundle.putString("search", search);
            bundle.putInt("level", level);
            bundle.putBoolean("desc", desc);
            getLoaderManager().restartLoader(LogLoader.ID, bundle, this);
        }
        catch (Throwable t) {  }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Log maintenance runs on every resume, before the loader starts.
        TSDBM.maintainLogs(getApplicationContext());

        // A null sync type leaves syncManager unset, which also hides the wearable pull button
        // below.
        String syncType = TshareSettings.getSyncType(getApplicationContext(), null);
        if (syncType != null)
        {
            syncManager = SyncManager.getInstance();
            syncManager.init(getApplicationContext(), null, syncType, "ActivityLogs.onResume() #1 call");
        }

        adapter = new LogAdapter(getApplicationContext());
        lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(adapter);
        lv.setFastScrollEnabled(true);
        // initLoader reuses an existing loader with this ID and ignores the null args in that
        // case.
        getLoaderManager().initLoader(LogLoader.ID, null, this);

        EditText et = (EditText) findViewById(R.id.et_search);
        et.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                try
                {
                    // Trimming plus the equality check skips reloads for whitespace-only edits;
                    // for example, "net" changed to "net " trims to the same string.
                    String newSearch = s.toString().trim();
                    if (search.equals(newSearch))
                        return;
                    search = newSearch;
                    adapter.setSearch(search);
                    Bundle bundle = new Bundle();
                    bundle.putString("search", search);
                    bundle.putInt("level", level);
                    bundle.putBoolean("desc", desc);
                    getLoaderManager().restartLoader(LogLoader.ID, bundle, LogsActivity.this);
                }
                catch (Exception e)
                {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            { }
        });

        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((TextView)findViewById(R.id.tv_title)).setText("TShare Logs 0");

                // Clear resets the query to its defaults and the button labels to match, then
                // deletes the stored logs before reloading.
                search = "";
                level = 1;
                desc = false;
                ((TextView)findViewById(R.id.et_search)).setText(search);
                ((TextView)findViewById(R.id.btn_level)).setText(getLevelName(level));
                ((TextView)findViewById(R.id.btn_time)).setText("Time ASC");

                TSDBM.clearLogs(getApplicationContext());
                // The adapter is emptied at once so old rows are gone before the reload finishes.
                adapter.setData(null);
                LogLoader.updated();
                adapter.setDesc(desc);
                Bundle bundle = new Bundle();
                bundle.putString("search", search);
                bundle.putInt("level", level);
                bundle.putBoolean("desc", desc);
                getLoaderManager().restartLoader(LogLoader.ID, bundle, LogsActivity.this);
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendLogsByEmail();
            }
        });

        // The pull button is shown only for sync type "5"; INVISIBLE keeps its place in the
        // layout.
        if (syncType != null && syncType.equals("5"))
            findViewById(R.id.btn_pull_w).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.btn_pull_w).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_pull_w).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click does nothing when no sync manager was created.
                if (syncManager != null)
                    syncManager.broadcast_PullWearableLogs();
            }
        });

        findViewById(R.id.btn_level).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The level cycles 1 to 7 and wraps: 7 plus 1 gives 8, which resets to 1 ("ALL").
                level++;
                if (level > 7)
                    level = 1;
                ((TextView)v).setText(getLevelName(level));
                adapter.setLevel(level);
                Bundle bundle = new Bundle();
                bundle.putString("search", search);
                bundle.putInt("level", level);
                bundle.putBoolean("desc", desc);
                getLoaderManager().restartLoader(LogLoader.ID, bundle, LogsActivity.this);
            }
        });

        findViewById(R.id.btn_time).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each click flips between ascending and descending, and the button label follows.
                desc = !desc;
                ((TextView)v).setText(desc ? "Time Desc" : "Time ASC");
                adapter.setDesc(desc);
                Bundle bundle = new Bundle();
                bundle.putString("search", search);
                bundle.putInt("level", level);
                bundle.putBoolean("desc", desc);
                getLoaderManager().restartLoader(LogLoader.ID, bundle, LogsActivity.this);
            }
        });

        // Registering here sends new log entries to onLogUpdated; onDestroy releases the listener.
        TSDBM.setLogUpdateListener(this);
        adapter.notifyDataSetChanged();
    }

    /**
     * Values 2 to 7 return their level names, and any other value, including 1, returns "ALL".
     */
    private String getLevelName(int level)
    {
        if (level == 2)
            return "VERBOSE";
        if (level == 3)
            return "DEBUG";
        if (level == 4)
            return "INFO";
        if (level == 5)
            return "WARN";
        if (level == 6)
            return "ERROR";
        if (level == 7)
            return "ASSERT";

        return "ALL";
    }

}
