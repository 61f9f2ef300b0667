// Stands in for the Markdown renderer's theme (d.a.a.u.q) and its builder: the pixel sizes app.popup.ProtocolPopup sets.
package d.a.a.u;

public class q {

    /** Block indent, quote stripe width, bullet stroke, code block margin, heading and thematic break heights, in px. */
    public final int b, c, d, e, f, g;

    public q(a_2 builder) {
        b = builder.b;
        c = builder.c;
        d = builder.d;
        e = builder.e;
        f = builder.f;
        g = builder.g;
    }

    public static class a_2 {
        public int b, c, d, e, f, g;
    }
}
