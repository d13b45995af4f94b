/*
 * Runs the app's request classes end to end against IfsStubServer, which is started before each
 * test; the tests read back its recorded operation names and its last SMS per number. Requests go
 * out through their own send() or through NetworkExcuter.put with a Network. Their callbacks write
 * outcome and response, and await idles the main looper until outcome is set. certify and signIn
 * repeat the SMS code check with its Diffie-Hellman key exchange and the registration-number
 * sign-in that later requests depend on. Tests then compare the sequence of server operations that
 * a request causes.
 */
package com.sk.vas.tshare.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.galtanor.android.skeleton.net.GaltanorResultParser;
import com.galtanor.android.skeleton.net.ResultListner;
import com.sk.vas.tshare.common.net.*;
import com.sk.vas.tshare.prefs.SecurePref;
import com.sk.vas.tshare.prefs.TshareSettings;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.DHParameterSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.IfsStubServer;

/** The network layer as the screens call it, against the IFS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * CORP_PHONE and CORP_REGNUM form a second account, which phoneWithoutTheServiceGets99 expects
     * to end in needJoinTshare.
     */
    private static final String PHONE = "01012345678", WATCH = "01098765432", REGNUM = "900101";
    private static final String CORP_PHONE = "01055556666", CORP_REGNUM = "1234567890";
    /**
     * P and G are the Diffie-Hellman prime and generator given to DHParameterSpec in certify. The
     * client key pair is generated in this group, and the server's public key has to be in the
     * same group for doPhase to accept it.
     */
    private static final BigInteger P = new BigInteger("138693775541639653060703102855697414038413226480916895060038946552843530642633100044525382065200700824891480356254859519943550589983668290180876284869599934873120101226579637357684404053504523352903199660560142875850999983079312779252290603853378242965880619771849651759188427354379536013871440511586447256607");
    private static final BigInteger G = new BigInteger("1653799513981381089471537654660202267139232549615304760238881267110929794549385373865133800206041017073022607905004734469056920770948231624758284332258605062995048575684543846348261306037455985891510359287462482877103995711417785531781118764196018586200201693874863268631409737281377950556779254095156815430");

    private Context ctx;
    /**
     * Set by the callbacks during await. await resets outcome but not response, and the error
     * callbacks leave response untouched, so on an error path await returns the previous request's
     * response.
     */
    private String outcome;
    private Object response;

    /**
     * Turns each error callback into a name in outcome; the SSL case appends the exception's text.
     */
    private final ResultErrorDetailListner errors = new ResultErrorDetailListner() {
        @Override public void onServerError() { outcome = "serverError"; }
        @Override public void onSSLException(Throwable e) { outcome = "ssl " + e; }
        @Override public void onUpdateRequired() { outcome = "updateRequired"; }
        @Override public void onNeedJoinTshare() { outcome = "needJoinTshare"; }
        @Override public void onAuthRequired() { outcome = "authRequired"; }
    };

    private <T> ResultListner<T> done() {
        return new ResultListner<T>() {
            @Override public void onSuccess(T res) { response = res; outcome = "success"; }
            // Because of the cast, onFail works only for responses that are GaltanorResultParser
            // instances; the outcome becomes fail plus the response's result code.
            @Override public void onFail(T res) { response = res; outcome = "fail " + ((GaltanorResultParser) res).result; }
        };
    }

    @Before
    public void setUp() throws Exception {
        // IfsStubServer is started before every test; its ops log and last SMS are what the tests
        // read back.
        IfsStubServer.start();
        ctx = RuntimeEnvironment.getApplication();
        usePhone(PHONE);
    }

    private void usePhone(String mdn) {
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(mdn);
        // Running init again after changing the line number is how phoneWithoutTheServiceGets99
        // moves the request layer to CORP_PHONE.
        TShareRequest.init(ctx, "4.12", "0", false);
    }

    @SuppressWarnings("unchecked")
    private <T> T await(String expected) throws InterruptedException {
        outcome = null;
        // Polls every 10 ms for up to 10 s. On timeout outcome is still null, and the assertion
        // fails with null against expected.
        for (long end = System.currentTimeMillis() + 10000; outcome == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, outcome);
        return (T) response;
    }

    private <T> T run(TShareRequest request, String expected) throws InterruptedException {
        // Queues the request wrapped in a Network on NetworkExcuter, whereas certify's two
        // requests call send() themselves.
        NetworkExcuter.put(new Network(ctx, request));
        return await(expected);
    }

    /** SMS code request, then verify with the Diffie-Hellman exchange: returns {symkey, token}. */
    private String[] certify(String mdn) throws Exception {
        new IFS_TS_COMMON_C_CERT_SMS_REQ(ctx, this.<IFS_TS_COMMON_C_CERT_SMS_RES>done(), errors, false).send();
        // idx names this code request and is passed back together with the code in the verify
        // request.
        String idx = this.<IFS_TS_COMMON_C_CERT_SMS_RES>await("success").idx;
        // The code is the second line of the SMS text that IfsStubServer recorded for mdn. mdn
        // only picks which SMS is read; the request itself goes out for the number set in
        // usePhone.
        String code = IfsStubServer.lastSms(mdn).split("\n")[1];
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
        kpg.initialize(new DHParameterSpec(P, G, 0));
        KeyPair pair = kpg.generateKeyPair();
        // The client public key is sent X.509-encoded, together with idx and the code.
        new IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ(ctx, this.<IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES>done(), errors, idx, code, pair.getPublic().getEncoded()).send();
        IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES res = await("success");
        KeyAgreement ka = KeyAgreement.getInstance("DH");
        ka.init(pair.getPrivate());
        // The server's sdhpubkey is decoded as an X.509 DH public key and used as the last phase
        // of the agreement.
        ka.doPhase(KeyFactory.getInstance("DH").generatePublic(new X509EncodedKeySpec(res.sdhpubkey)), true);
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // The shared secret becomes a DES key, which decrypts symkey under DES/ECB/PKCS5Padding;
        // the plaintext bytes are turned into a string with the default charset.
        des.init(Cipher.DECRYPT_MODE, ka.generateSecret("DES"));
        return new String[] {new String(des.doFinal(res.symkey)), res.token};
    }

    private void signIn(String mdn, String regnum) throws Exception {
        String[] key = certify(mdn);
        // The request takes the token (key[1]) before the symkey (key[0]), the reverse of the
        // array's order.
        run(new IFS_TS_COMMON_R_AUTH_REQ(ctx, this.<IFS_TS_COMMON_R_AUTH_RES>done(), errors, regnum, key[1], key[0]), "success");
    }

    private List<String> opsSince(int from) throws Exception {
        List<String> ops = IfsStubServer.ops();
        // from is the ops().size() that a caller took before its request, so the result holds only
        // the ops that this request caused.
        return ops.subList(from, ops.size());
    }

    @Test
    public void firstRequestRunsVersionSignInBulletinAndJoin() throws Exception {
        String[] key = certify(PHONE);
        // Credentials are stored without a sign-in request, so the join request itself has to run
        // the sign-in steps first.
        TshareSettings.setAuthInfos(ctx, REGNUM, key[1], key[0], PHONE);
        int from = IfsStubServer.ops().size();
        IFS_TS_COMMON_R_JOIN_TSHARE_RES res = run(new IFS_TS_COMMON_R_JOIN_TSHARE_REQ(ctx, this.<IFS_TS_COMMON_R_JOIN_TSHARE_RES>done(), errors), "success");
        assertEquals(WATCH, res.W_mdn);
        List<String> ops = opsSince(from);
        // Only the last four ops are compared, so anything logged before them does not affect the
        // test.
        assertEquals(Arrays.asList("checkrkey", "resauthdhv2", "searchstatenoti", "searchjoininfo"), ops.subList(ops.size() - 4, ops.size()));
        assertEquals(key[0], SecurePref.getSymKey(ctx));
    }

    @Test
    public void code100RerunsVersionAndSignIn() throws Exception {
        signIn(PHONE, REGNUM);
        // With sessions expired, the six expected ops read as follows: csmsconfig is turned away,
        // checkrkey and resauthdhv2 sign in again, the two lookups run, and csmsconfig is sent a
        // second time and succeeds.
        IfsStubServer.expireSessions();
        int from = IfsStubServer.ops().size();
        IFS_TS_CSMS_R_CALLFW_RES res = run(new IFS_TS_CSMS_R_CALLFW_REQ(ctx, this.<IFS_TS_CSMS_R_CALLFW_RES>done(), errors, PHONE, WATCH), "success");
        assertEquals(Arrays.asList("csmsconfig", "checkrkey", "resauthdhv2", "searchstatenoti", "searchjoininfo", "csmsconfig"), opsSince(from));
        assertEquals(PHONE, res.dmdn_p);
    }

    @Test
    public void phoneWithoutTheServiceGets99() throws Exception {
        usePhone(CORP_PHONE);
        signIn(CORP_PHONE, CORP_REGNUM);
        // Null numbers are passed; the result is expected through the errors listener rather than
        // through done().
        run(new IFS_TS_CSMS_R_CALLFW_REQ(ctx, this.<IFS_TS_CSMS_R_CALLFW_RES>done(), errors, null, null), "needJoinTshare");
    }

    @Test
    public void callForwardAnswerWithoutNumbersIsAParseFailureWhileAnErrorKeepsItsCode() throws Exception {
        org.json.JSONObject answer = new org.json.JSONObject().put("result", "0").put("resulttext", "").put("smdn", "");
        // Built straight from JSON: result 0 with an empty smdn gives the result 10005.
        assertEquals("10005", new IFS_TS_CSMS_R_CALLFW_RES(answer).result);
        answer.put("result", "701").put("confirm", "1");
        // A non-zero result such as 701 is kept as it is.
        assertEquals("701", new IFS_TS_CSMS_R_CALLFW_RES(answer).result);
    }

    @Test
    public void serviceQueryForAGivenNumberAnswers() throws Exception {
        signIn(PHONE, REGNUM);
        IFS_TS_COMMON_R_SERVICE_V2_RES res = run(new IFS_TS_COMMON_R_SERVICE2_V2_REQ(ctx, this.<IFS_TS_COMMON_R_SERVICE_V2_RES>done(), errors, PHONE), "success");
        // The test checks only that svctype is present.
        assertNotNull(res.svctype);
    }
}
