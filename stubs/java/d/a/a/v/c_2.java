// Stands in for the Markdown renderer's default image size resolver (d.a.a.v.c_2): images are not loaded.
package d.a.a.v;

public class c_2 {
}
