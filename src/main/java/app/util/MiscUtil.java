/*
 * General helpers that don't depend on Android. They turn a throwable and its cause chain into one
 * string, test whether a character lies in CJK or related punctuation blocks, and sleep without
 * throwing.
 */
package app.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MiscUtil {
    /**
     * Prints the throwable, then each cause in turn, into a single StringWriter, and closes the
     * writer once getCause returns null.
     */
    public static String getStackTraceString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        Throwable th = throwable;
        while (true) {
            th.printStackTrace(printWriter);
            th = th.getCause();
            if (th == null) {
                printWriter.close();
                return stringWriter.toString();
            }
        }
    }

    public static boolean isChineseChar(char c) {
        final Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);

        // Matches by Unicode block, so CJK and general punctuation and full-width forms count too.
        // For example, '中' and '，' return true, while 'A', in BASIC_LATIN, returns false.
        if (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
                unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
                unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }

    public static void sleepQuietly(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
