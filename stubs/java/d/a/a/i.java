// Stands in for the Markdown renderer's plugin type (d.a.a.i) that app.popup.ProtocolPopup runs by hand: each step it calls, doing nothing unless a plugin overrides it.
package d.a.a;

import org.commonmark.parser.Parser;

public interface i {

    /** Sees the registry of all plugins before anything is built. */
    default void a(q registry) {
    }

    /** Configures the commonmark parser builder. */
    default void h(Parser.Builder parser) {
    }

    /** Configures the theme's sizes. */
    default void j(d.a.a.u.q.a_2 theme) {
    }

    default void i(f_2.b_2 configuration) {
    }

    default void e(o.a_2 visitor) {
    }

    /** Registers the spans given to each kind of Markdown node. */
    default void f(k.a_2 spans) {
    }
}
