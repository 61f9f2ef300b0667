// Stands in for the Markdown renderer's node visitor (d.a.a.o); app.popup.ProtocolPopup only builds its builder, and the walk itself is in d.a.a.m.
package d.a.a;

public class o {

    public static class a_2 {
    }
}
