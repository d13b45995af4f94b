package com.sk.vas.tshare.ui.lettering;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Checks caller-ID text. A character is allowed when it is printable and KSC5601 can encode it,
 * the encoding the lettering screen counts its 16-byte limit in.
 */
class LetteringValidator {

    private static final String CHARSET_NAME = "KSC5601";
    private static final int MAX_BYTE = 16;

    private static final String[] INVALID_WORDS = {
            "경찰청", "검찰청", "금융감독원", "국세청"
    };

    /**
     * True when any of the typed characters is not allowed; an empty string is valid.
     */
    static boolean isInvalidInput(String input) {
        // CharsetEncoder instances are not safe for concurrent use, so each call makes its own
        // encoder.
        CharsetEncoder encoder = Charset.forName(CHARSET_NAME).newEncoder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // One control character or one character KSC5601 cannot map is enough to reject the
            // whole text.
            if (Character.isISOControl(c) || !encoder.canEncode(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The whole text: allowed characters only, and no more than 16 bytes in KSC5601.
     */
    static boolean isValidFormat(String contentname) {
        // Checked first because getBytes replaces unmappable characters, so the byte count below
        // would count text that cannot be stored.
        if (isInvalidInput(contentname)) {
            return false;
        }
        // A Hangul syllable takes two bytes here, so eight syllables already reach the 16-byte
        // limit.
        return contentname.getBytes(Charset.forName(CHARSET_NAME)).length <= MAX_BYTE;
    }

    static boolean containsInvalidWord(String contentname) {
        // Spaces are dropped first, so a listed word still matches when spaces are typed inside
        // it.
        String text = contentname.replace(" ", "");
        for (String word : INVALID_WORDS) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
