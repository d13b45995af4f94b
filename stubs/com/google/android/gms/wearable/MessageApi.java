// Stand-in for the Wearable API's MessageApi: a message to a connected node is kept in
// Wearable.getSentMessages() and succeeds; one to another node fails.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {
    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        boolean sent = Wearable.record(nodeId, path, data) != null;
        return new PendingResult<>(new SendMessageResult(new Status(sent ? CommonStatusCodes.SUCCESS : CommonStatusCodes.ERROR)));
    }

    public static class SendMessageResult {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
