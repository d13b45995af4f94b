/*
 * Base parser for the server's JSON reply that turns its status fields into a result code and a
 * decoded message, then runs the subclass's parse() only for replies that pass its checks. The
 * codes 10000, 10001, 20000, 20001 and 20004 are set locally when fields are missing or
 * unreadable. ResultListner treats only result "0" as success.
 */
package com.galtanor.android.skeleton.net;

import android.text.TextUtils;

import com.galtanor.android.skeleton.util.Log;
import com.galtanor.android.skeleton.util.LogTag;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public abstract class GaltanorResultParser {
    protected LogTag TAG = new LogTag("com.galtanor.android.skeleton.net.GaltanorResultParser", "GaltanorResultParser",
            Thread.currentThread());
    public String result, resulttext, confirm, header, mdn;

    public JSONObject jObject;

    /**
     * parse() is called from this constructor before subclass field initializers run, so a
     * subclass field with an initializer is reset after parse() has set it.
     */
    public GaltanorResultParser(JSONObject jObject) {
        this.jObject = jObject;
        try {
            result = jObject.getString("result");
            if (TextUtils.isEmpty(result)) {
                throw new JSONException("no result.");
            }
        } catch (JSONException e) {
            //some responses carry 'resultcode' instead of 'result'
            try {
                result = jObject.getString("resultcode");
                if (TextUtils.isEmpty(result)) {
                    // A resultcode that is present but empty gives 20000 and stops without reading
                    // resulttext.
                    result = "20000";
                    return;
                }
            } catch (JSONException ee) {
                // When neither field is present, the result is 10000 and resulttext holds the
                // first exception's text.
                result = "10000";
                resulttext = e.toString();
                Log.printStackTrace(ee);
                return;
            }
        }
        try {
            resulttext = jObject.getString("resulttext");
            // A literal "null", which org.json's getString also returns for a JSON null, gives
            // 20001 and is not decoded.
            if ("null".equals(resulttext)) {
                result = "20001";
                return;
            }
            resulttext = decode(resulttext);
        } catch (JSONException e) {
            result = "10001";
            Log.printStackTrace(e);
            return;
        } catch (UnsupportedEncodingException e) {
            result = "20004";
            Log.printStackTrace(e);
            return;
        }

        // parse() runs when result is "0", or when result is not "100" and confirm is present,
        // non-empty and not "null". For example, result "3" with confirm "Y" is parsed, and result
        // "3" without confirm is not.
        if (is("0")) {
            // success
        } else {
            try {
                confirm = jObject.getString("confirm");
            } catch (JSONException e) {
                return;
            }
            if (TextUtils.isEmpty(confirm) || "null".equals(confirm)) {
                if (is("0"))
                    ; // success
                else
                    ;// fail
                return;
            }
            if ( is("100") ) {
                return;
            }
        }
        parse();
    }

    /**
     * Compares exactly and returns false while result is null.
     */
    public boolean is(String value) {
        if (result == null) {
            return false;
        }
        return result.equals(value);
    }

    /**
     * Returns true for a null, empty or literal "null" result.
     */
    public boolean isNull() {
        if (TextUtils.isEmpty(result) || "null".equals(result)) {
            return true;
        }
        return false;
    }

    /**
     * URL-decodes as UTF-8, which turns "+" into a space, then replaces each "§" with a space, so
     * "a+b%21§c" becomes "a b! c".
     */
    protected String decode(String resulttext) throws UnsupportedEncodingException {
        return URLDecoder.decode(resulttext, "utf-8").replaceAll("§", " ");
    }

    public abstract void parse();
}
