// Stands in for the Markdown parser (e.a.c.c_2) and its builder; hands on to org.commonmark.parser.Parser.
package e.a.c;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;

public class c_2 {

    public final Parser a;

    /** The second argument is unused. */
    public c_2(b_2 builder, Object unused) {
        a = builder.a.build();
    }

    public Node a(String markdown) {
        return a.parse(markdown);
    }

    public static class b_2 {
        public final Parser.Builder a = Parser.builder();
    }
}
