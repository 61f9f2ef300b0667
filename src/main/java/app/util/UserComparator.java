/*
 * Orders users for a list. Higher status comes first. Equal status is ordered by name: when both
 * first characters pass MiscUtil.isChineseChar, the values from c.c.a.a.a_2.c are compared; names
 * with such a first character come after the others.
 */
package app.util;

import com.jaltatix.entity.User;

import java.util.Comparator;

public class UserComparator implements Comparator<User> {
    @Override
    public int compare(User user1, User user2) {
        int r = 0;
        // Reversed order: statuses 2 and 1 give -1, so the user with 2 sorts first.
        if (user1.status < user2.status) {
            r = 1;
        } else if (user1.status > user2.status) {
            r = -1;
        } else {
            // If either name is empty, the result stays 0 and the two users count as equal.
            if (user1.name.length() > 0 && user2.name.length() > 0) {
                char c1 = user1.name.charAt(0);
                char c2 = user2.name.charAt(0);

                if (MiscUtil.isChineseChar(c1) && MiscUtil.isChineseChar(c2)) {
                    String p = c.c.a.a.a_2.c(c1);
                    String q = c.c.a.a.a_2.c(c2);
                    r = p.compareTo(q);
                } else if (MiscUtil.isChineseChar(c1)) {
                    r = 1;
                } else if (MiscUtil.isChineseChar(c2)) {
                    r = -1;
                } else {
                    // A plain String.compareTo, which is case-sensitive, so "Zed" sorts before
                    // "adam".
                    r = user1.name.compareTo(user2.name);
                }
            }
        }
        return r;
    }
}
