// Stands in for the Markdown renderer's image destination processor (d.a.a.v.d.a_2) and its no-op default b_2: images are not loaded.
package d.a.a.v.d;

public class a_2 {

    public static class b_2 extends a_2 {
        /** The argument is unused. */
        public b_2(Object unused) {
        }
    }
}
