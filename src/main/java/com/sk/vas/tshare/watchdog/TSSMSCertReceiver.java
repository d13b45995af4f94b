/*
 * Adds nothing to SMSCertReceiver; all behavior comes from that superclass.
 */
package com.sk.vas.tshare.watchdog;

import com.galtanor.android.skeleton.watchdog.SMSCertReceiver;

public class TSSMSCertReceiver extends SMSCertReceiver {
}
