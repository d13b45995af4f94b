// Stand-in for the Samsung Accessory SDK's SAPeerAgent: the watch-side agent, built by a run.
package com.samsung.android.sdk.accessory;

public class SAPeerAgent {
    private final String peerId;
    private final String appName;
    private final String profileVersion;

    public SAPeerAgent(String peerId, String appName, String profileVersion) {
        this.peerId = peerId;
        this.appName = appName;
        this.profileVersion = profileVersion;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getAppName() {
        return appName;
    }

    public String getProfileVersion() {
        return profileVersion;
    }

    @Override
    public String toString() {
        return "SAPeerAgent{" + peerId + ", " + appName + ", " + profileVersion + "}";
    }
}
