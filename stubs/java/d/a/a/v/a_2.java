// Stands in for the Markdown renderer's default image loader (d.a.a.v.a_2): images are not loaded; their text shows.
package d.a.a.v;

public class a_2 {
}
