// Stand-in for the Wearable API's CapabilityInfo: only passed to WearableListenerService.onCapabilityChanged.
package com.google.android.gms.wearable;

public interface CapabilityInfo {
}
