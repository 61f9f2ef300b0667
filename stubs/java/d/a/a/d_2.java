// Stands in for the Markdown renderer's default link resolver (d.a.a.d_2): links are URLSpans that the framework opens.
package d.a.a;

public class d_2 {
}
