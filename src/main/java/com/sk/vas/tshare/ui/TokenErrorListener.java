/*
 * Error listener for CForkSyncCallback's token request; it swallows SSL exceptions and server
 * errors with no visible effect.
 */
package com.sk.vas.tshare.ui;

import com.sk.vas.tshare.common.net.ResultErrorDetailListner;

class TokenErrorListener extends ResultErrorDetailListner {

    final CForkSyncCallback callback;

    TokenErrorListener(CForkSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSSLException(Throwable thrown) {
        // none
    }

    @Override
    public void onServerError() {
		// none
    }
}
