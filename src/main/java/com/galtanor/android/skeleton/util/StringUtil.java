/*
 * Static string helpers for an Android app: PIN-pattern checks, stream reading, phone-number and
 * price formatting, hex conversion, time and percentage text, and search by Korean initial sounds.
 * The search methods getMatchString and match both rely on isKorean, isInitialSound and
 * getInitialSound, which share the KOREAN_* constants. priceFormat keeps its formatter in static
 * fields that are created on first use.
 */
package com.galtanor.android.skeleton.util;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;

import com.galtanor.android.skeleton.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class StringUtil {

    /**
     * Uppercase hex digits, indexed by a 4-bit value in toHexString.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Nineteen initial-sound characters: getInitialSound indexes this table by a syllable's block
     * number, and isInitialSound scans it to decide whether a pattern character is matched as an
     * initial rather than compared literally.
     */
    private static final char[] KOREAN_INITIAL = 
	{
		0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 
		0x3146, 0x3147, 0x3148, 0x3149, 0x314A, 0x314B, 0x314C, 0x314D, 0x314E
	};
    private static final char KOREAN_UNICODE_START = 0xAC00;
    private static final char KOREAN_UNICODE_END = 0xD7A3;    
    /**
     * Width of each run of consecutive syllables that share one KOREAN_INITIAL entry;
     * getInitialSound divides by it.
     */
    private static final char KOREAN_UNIT = 0x024C;
    /**
     * Created on the first priceFormat call; df is the same object as nf, cast to DecimalFormat.
     */
    private static DecimalFormat df;
    private static NumberFormat nf;

    /**
     * True only for an exact match with one of the ten four-digit strings made of a single
     * repeated digit, so "00000" is false; null throws inside the try and gives false.
     */
    public static boolean checkEquallyNumbers(String ms_number) {
        boolean bool = false;
        try {
            bool = ms_number.equals("0000") || ms_number.equals("1111") || ms_number.equals("2222") || ms_number.equals("3333") || ms_number.equals("4444") || ms_number.equals("5555") || ms_number.equals("6666") || ms_number.equals("7777") || ms_number.equals("8888") || ms_number.equals("9999");
        } catch (Exception e) {
        }
        return bool;
    }

    /**
     * True only for an exact match with one of twenty four-digit runs that rise or fall by one,
     * wrapping from 9 to 0, e.g. "9012" or "2109"; "1357" and null give false.
     */
    public static boolean checkSerialNumbers(String ms_number) {
        boolean bool = false;
        try {
            bool = ms_number.equals("0123") || ms_number.equals("1234") || ms_number.equals("2345") || ms_number.equals("3456") || ms_number.equals("4567") || ms_number.equals("5678") || ms_number.equals("6789") || ms_number.equals("7890") || ms_number.equals("8901") || ms_number.equals("9012") || ms_number.equals("9876") || ms_number.equals("8765") || ms_number.equals("7654") || ms_number.equals("6543") || ms_number.equals("5432") || ms_number.equals("4321") || ms_number.equals("3210") || ms_number.equals("2109") || ms_number.equals("1098") || ms_number.equals("0987");
        } catch (Exception e) {
        }
        return bool;
    }

    /**
     * Reads the whole stream in 1024-char chunks with the platform default charset and closes the
     * stream in the finally block, even when reading throws; a null stream returns "". It is
     * synchronized on the class, so concurrent calls run one at a time.
     */
    public static synchronized String convertStreamToString(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is));
            while (true) {
                int n = reader.read(buffer);
                if (n == -1) {
                    break;
                }
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } finally {
            is.close();
        }
    }

    /**
     * Below API 21 the single-argument formatter is used; otherwise the number is formatted for
     * region "KR". If formatting throws, the input comes back unchanged.
     */
    public static String formatNumber(String number) {
        try {
            if (Build.VERSION.SDK_INT < 21) {
                number = PhoneNumberUtils.formatNumber(number);
            } else {
                number = PhoneNumberUtils.formatNumber(number, "KR");
            }
        } catch (Exception e) {
        }
        return number;
    }

    /**
     * Flag 0 is FROM_HTML_MODE_LEGACY; older releases use the single-argument overload.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, 0);
        }
        return Html.fromHtml(html);
    }
    
    /**
     * Worked example: c = KOREAN_UNICODE_START + 2 * KOREAN_UNIT gives index 2 and returns 0x3134.
     * An index past the table, such as one from a character above KOREAN_UNICODE_END, is caught
     * and returns 0. Callers here pass only characters that isKorean accepts.
     */
    public static char getInitialSound(char c) {
        try {
		return KOREAN_INITIAL[(c - KOREAN_UNICODE_START) / KOREAN_UNIT];
        } catch (ArrayIndexOutOfBoundsException e) { 
    	return 0;
        }
 	}
    
    /**
     * Tries each start position from left to right and returns the first substring of init, with
     * init's own characters, that matches pattern. An initial-sound pattern character matches a
     * syllable with that initial, and other characters match ignoring case. Example: init "aBc",
     * pattern "b": position 0 fails and position 1 returns "B". Null input, a longer pattern or no
     * match gives null; an empty pattern gives "".
     */
    public static String getMatchString(String init, String pattern) {
		int pos = 0;
		if (init == null || pattern == null) {
    	    return null;
    	}
    	int length = init.length() - pattern.length();
    	int patternLength = pattern.length();
    	if (length < 0) {
            return null;
        }
    	while (pos <= length) {
            StringBuffer ss = new StringBuffer();
            int tempPos = 0;
            while (tempPos < patternLength) {
                char c= init.charAt(pos + tempPos);
                if (isInitialSound(pattern.charAt(tempPos)) && isKorean(c)) {
                    if (getInitialSound(c) == pattern.charAt(tempPos)) {
                        ss.append(c);
                        tempPos++;
                    } else {
                        break;
                    }
                } else if (("" + c).equalsIgnoreCase("" + pattern.charAt(tempPos))) {
                    ss.append(c);
                    tempPos++;
                } else {
                    break;
                }
            }
            if (tempPos == patternLength) {
                return ss.toString();
            }
            pos++;
        }
        return null;
    }

    /**
     * Both durations are cut to whole seconds first, so 1500 of 3000 ms gives 1/3, which is 33. A
     * total under 1000 ms makes the divisor 0.0: the result is 0 when the current position is also
     * under 1000 ms, and Integer.MAX_VALUE otherwise.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = Double.valueOf(0.0d);
        return Double.valueOf((((double) ((int) (currentDuration / 1000))) / ((double) ((int) (totalDuration / 1000)))) * 100.0d).intValue();
    }

    /**
     * joindate needs at least eight characters; characters 0–3, 4–5 and 6–7 fill the format
     * string. A shorter string throws StringIndexOutOfBoundsException and null throws
     * NullPointerException.
     */
    public static String getServiceJoinDate(Context context, String joindate) throws Exception {
        return context.getString(R.string.service_join_date_format, joindate.substring(0, 4), joindate.substring(4, 6), joindate.substring(6, 8));
    }
    
    /**
     * Each pair of hex digits becomes one byte, e.g. "0AFF" gives {10, -1}. An odd final character
     * is dropped, a non-hex pair throws NumberFormatException, and null returns null.
     */
    public static byte[] hexToBytes(String hex) {
    	byte[] array = null;
    	if(hex != null) {
    		int length = hex.length();
    		array = new byte[length / 2];
    		for(int i = 0; i < array.length; i ++) {
    			int index = i * 2;
    			int temp = Integer.parseInt(hex.substring(index, index + 2), 16);
    			array[i] = (byte) temp;
    		}
        }
        return array;
    }

    /**
     * After hyphens are removed, the value must be 10 or 11 digits: "01" followed by 0, 1, 6, 7, 8
     * or 9, then 3–4 digits, then 4 digits. Null gives false.
     */
    public static boolean isCellphone(String phoneNumber) {
        try {
        	String value = phoneNumber.trim().replaceAll("-", "");
            return value.matches("(01[016789])(\\d{3,4})(\\d{4})");
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * The literal text "null" in any letter case also counts as empty; whitespace such as " " does
     * not.
     */
    public static boolean isEmptyOrNullString(String str) {
        if (str == null) {
            return true;
        }
        if (str.length() == 0) {
            return true;
        }
        if (str.equalsIgnoreCase("null")) {
            return true;
        }
        return false;
    }
    
    public static boolean isInitialSound(char c) {
    	char[] array = KOREAN_INITIAL;
		for (int x = 0; x < array.length; x++) {
    	    if (array[x] == c) {
    	        return true;
    	    }
    	}
    	return false;
    }
    
    public static boolean isKorean(char c) {
    	return (c >= KOREAN_UNICODE_START && c <= KOREAN_UNICODE_END);
    }

    /**
     * Returns true if pattern occurs anywhere in string under the same per-character rules as
     * getMatchString, except that case is compared with Character.toUpperCase. An empty pattern
     * gives true for any non-null string.
     */
    public static boolean match(String string, String pattern) {
		if (string == null || pattern == null) {
	    	return false;
		}
		if (pattern.length() > string.length()) {
	    	return false;
		}
    	int tempString = 0;
    	int tempPattern = 0;
    	while (tempString < string.length() && tempPattern < pattern.length()) {
        	if (isKorean(string.charAt(tempString)) && isInitialSound(pattern.charAt(tempPattern))) {
            	if (pattern.charAt(tempPattern) == getInitialSound(string.charAt(tempString))) {
                	tempString++;
                	tempPattern++;
                	continue;
            	} else if (tempPattern > 0) {
                	// On a mismatch partway through, scanning restarts one character after the
                	// start of this attempt. Example: "aab" against "ab" fails at index 1,
                	// restarts at index 1 and then matches.
                	tempString = tempString - tempPattern + 1;
                	tempPattern = 0;
                	continue;
            	}
        	} else if (Character.toUpperCase(pattern.charAt(tempPattern)) == Character.toUpperCase(string.charAt(tempString))) {
            	tempString++;
            	tempPattern++;
            	continue;
        	} else if (tempPattern > 0) {
            	tempString = tempString - tempPattern + 1;
            	tempPattern = 0;
            	continue;
        	}
        	tempString++;
    	}
    	return tempPattern == pattern.length();
    }

    /**
     * Whole hours are dropped, giving "MM:SS". Example: 3725000 ms gives 125000 ms within the
     * hour, so 2 minutes and 5 seconds, which prints as "02:05". Note that minuteString holds the
     * seconds and secondsString the full result.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        String minuteString;
        String secondsString;
        int minutes = ((int) (milliseconds % 3600000)) / 60000;
        int seconds = (int) ((milliseconds % 60000) / 1000);
        if (seconds < 10) {
            minuteString = "0" + seconds;
        } else {
            minuteString = "" + seconds;
        }
        if (minutes < 10) {
            secondsString = "0" + minutes + ":" + minuteString;
        } else {
            secondsString = "" + minutes + ":" + minuteString;
        }
        return secondsString;
    }

    /**
     * Groups digits by the Korean locale's rules, e.g. 1234567 gives "1,234,567". It assumes
     * getNumberInstance returns a DecimalFormat.
     */
    public static String priceFormat(int src) {
    	if(nf == null) {
    		nf = NumberFormat.getNumberInstance(Locale.KOREA);
    	}
    	if(df == null) {
    		df = (DecimalFormat) nf;
    	}
    	return df.format(src);
    }

    /**
     * Each byte is masked to 0–255 before it is split into high and low nibbles, so -1 gives "FF"
     * and {-1, 10} gives "FF0A". Null throws NullPointerException.
     */
    public static String toHexString(byte[] bytes) {
        char[] chars = new char[(bytes.length * 2)];
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 255;
            chars[i * 2] = hexArray[value >>> 4];
            chars[(i * 2) + 1] = hexArray[value & 15];
        }
        return new String(chars);
    }
}
