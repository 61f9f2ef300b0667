// Stands in for the Markdown renderer's entry point (d.a.a.e_2): shows Markdown on a TextView.
package d.a.a;

import android.widget.TextView;

public abstract class e_2 {

    public abstract void a(TextView textView, String markdown);
}
