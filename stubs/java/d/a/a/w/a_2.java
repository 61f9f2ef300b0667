// Stands in for the Markdown renderer's default syntax highlight (d.a.a.w.a_2): code is shown unhighlighted.
package d.a.a.w;

public class a_2 {
}
