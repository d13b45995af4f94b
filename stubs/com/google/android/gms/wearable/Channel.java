// Stand-in for the Wearable API's Channel: only passed to WearableListenerService's channel callbacks.
package com.google.android.gms.wearable;

public interface Channel {
}
