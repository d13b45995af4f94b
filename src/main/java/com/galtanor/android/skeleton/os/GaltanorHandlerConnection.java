package com.galtanor.android.skeleton.os;

import android.os.Message;

/**
 * Receives the messages of a {@link GaltanorHandler}.
 */
public interface GaltanorHandlerConnection {
    /**
     * This is called on the main thread for every message the handler receives.
     */
    void handleMessage(Message msg);
}
