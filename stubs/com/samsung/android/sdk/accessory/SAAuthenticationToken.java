// Stand-in for the Samsung Accessory SDK's SAAuthenticationToken: only passed through onAuthenticationResponse.
package com.samsung.android.sdk.accessory;

public class SAAuthenticationToken {
}
