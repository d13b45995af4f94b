/*
 * Runs each message on the main thread and passes it to its connection, which handles it there.
 */
package com.galtanor.android.skeleton.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler that hands each message to its connection.
 */
public class GaltanorHandler extends Handler {
    private final GaltanorHandlerConnection connection;

    public GaltanorHandler(GaltanorHandlerConnection connection) {
        // The main looper is fixed, so messages are handled on the UI thread whichever thread
        // sends them.
        super(Looper.getMainLooper());
        this.connection = connection;
    }

    @Override
    public void handleMessage(Message msg) {
        connection.handleMessage(msg);
    }
}
