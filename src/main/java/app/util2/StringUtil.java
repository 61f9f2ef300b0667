/*
 * Provides small string-building helpers and one helper that releases a read lock on a map.
 * logException appends the exception message to a prefix builder and passes the text, with a tag,
 * to q.u.
 */
package app.util2;

import androidx.fragment.app.Fragment;

import b.b.k.q;

import com.baidu.platform.comjni.map.basemap.NABaseMap;

import org.xmlpull.v1.XmlPullParser;

public class StringUtil {

    public static String concatWithInt(String a, int b) {
        return a + b;
    }

    public static String concatWithFragment(String a, Fragment f, String b) {
        return a + f + b;
    }

    public static StringBuilder startBuilder(String a) {
        return new StringBuilder().append(a);
    }

    public static StringBuilder startBuilderWith(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Appends to the given builder, so the caller's builder is changed as well as the string
     * returned.
     */
    public static String appendTwo(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String msg) {
        sb.append(parser.getPositionDescription());
        sb.append(msg);
        return sb.toString();
    }

    public static void unlockMapRead(NABaseMap map) {
        // Must follow a matching readLock().lock() on the same lock.
        NABaseMap.a(map).readLock().unlock();
    }

    public static void logException(Exception e, StringBuilder prefix, String tag) {
        // A null message appends the text "null".
        prefix.append(e.getMessage());
        q.u(tag, prefix.toString());
    }
}
