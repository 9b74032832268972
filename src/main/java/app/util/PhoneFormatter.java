package app.util;

/**
 * Normalises a typed phone number or user name before it is sent.
 */
public class PhoneFormatter {

    /**
     * Trims the text and turns Persian (U+06F0..U+06F9) and Arabic-Indic (U+0660..U+0669) digits
     * into ASCII digits. Null gives null.
     */
    public static String format(String text) {
        if (text == null) {
            return null;
        }
        // Whitespace around the text is trimmed. Inner spaces and all other characters pass
        // through unchanged.
        String trimmed = text.trim();
        StringBuilder out = new StringBuilder(trimmed.length());
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (c >= '\u06F0' && c <= '\u06F9') {
                // Offset from the block's zero, e.g. U+06F5 minus U+06F0 is 5, which gives '5'.
                c = (char) ('0' + (c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            }
            out.append(c);
        }
        return out.toString();
    }
}
