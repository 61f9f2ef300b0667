// Stands in for the Markdown renderer's span registry (d.a.a.k) and its builder: for each kind of commonmark node, what makes its spans from the theme and the node.
package d.a.a;

import org.commonmark.node.Node;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class k {

    public final Map<Class<? extends Node>, BiFunction<d.a.a.u.q, Node, Object[]>> a;

    public k(Map<Class<? extends Node>, BiFunction<d.a.a.u.q, Node, Object[]>> spans) {
        a = spans;
    }

    public static class a_2 {
        public final Map<Class<? extends Node>, BiFunction<d.a.a.u.q, Node, Object[]>> a = new HashMap<>();
    }
}
