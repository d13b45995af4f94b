// Stand-in for the Wearable API's MessageApi: a sent message is kept in Wearable.getSentMessages() and succeeds.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {
    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        Wearable.record(nodeId, path, data);
        return new PendingResult<>(new SendMessageResult(new Status(CommonStatusCodes.SUCCESS)));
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
