// Stands in for the Markdown renderer's configuration (d.a.a.f_2) and its builder, whose fields app.popup.ProtocolPopup fills.
package d.a.a;

public class f_2 {

    public final d.a.a.u.q a;
    public final k g;

    /** The second argument is unused. */
    public f_2(b_2 builder, Object unused) {
        a = builder.a;
        g = builder.g;
    }

    public static class b_2 {
        public d.a.a.u.q a;
        /** Image loader, syntax highlight, link resolver, image destination, image size: defaults with nothing to do here. */
        public d.a.a.v.a_2 b;
        public d.a.a.w.a_2 c;
        public d_2 d;
        public d.a.a.v.d.a_2.b_2 e;
        public d.a.a.v.c_2 f;
        public k g;
    }
}
