// Stands in for the Markdown renderer (d.a.a.h) that app.popup.ProtocolPopup builds: parses with commonmark and sets the styled text on the TextView.
package d.a.a;

import android.widget.TextView;

import org.commonmark.parser.Parser;

import java.util.List;

public class h extends e_2 {

    public final TextView.BufferType a;
    public final Parser b;
    public final m c;
    public final boolean d;

    /** The text setter, configuration and plugins are unused here: the walk in m already holds what they gave. */
    public h(TextView.BufferType bufferType, Object textSetter, Parser parser, m visitorFactory,
             f_2 configuration, List<i> plugins, boolean fallbackToRawInputWhenEmpty) {
        a = bufferType;
        b = parser;
        c = visitorFactory;
        d = fallbackToRawInputWhenEmpty;
    }

    @Override
    public void a(TextView textView, String markdown) {
        CharSequence text = c.a(b.parse(markdown));
        if (d && text.length() == 0) text = markdown;
        textView.setText(text, a);
    }
}
