// Stands in for the Markdown renderer's core plugin (d.a.a.u.p): the spans for headings, emphasis, code, quotes, list items and links, as android.text.style spans.
package d.a.a.u;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.LeadingMarginSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;

import org.commonmark.node.BlockQuote;
import org.commonmark.node.Code;
import org.commonmark.node.Emphasis;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.Heading;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.Link;
import org.commonmark.node.ListItem;
import org.commonmark.node.StrongEmphasis;

import d.a.a.i;
import d.a.a.k;

public class p implements i {

    static final float[] HEADING_SIZES = {2.0F, 1.5F, 1.17F, 1.0F, 0.83F, 0.67F};

    @Override
    public void f(k.a_2 spans) {
        spans.a.put(Heading.class, (theme, node) -> new Object[]{
                new RelativeSizeSpan(HEADING_SIZES[((Heading) node).getLevel() - 1]), new StyleSpan(Typeface.BOLD)});
        spans.a.put(StrongEmphasis.class, (theme, node) -> new Object[]{new StyleSpan(Typeface.BOLD)});
        spans.a.put(Emphasis.class, (theme, node) -> new Object[]{new StyleSpan(Typeface.ITALIC)});
        spans.a.put(Code.class, (theme, node) -> new Object[]{new TypefaceSpan("monospace")});
        spans.a.put(FencedCodeBlock.class, (theme, node) -> new Object[]{new TypefaceSpan("monospace")});
        spans.a.put(IndentedCodeBlock.class, (theme, node) -> new Object[]{new TypefaceSpan("monospace")});
        spans.a.put(BlockQuote.class, (theme, node) -> new Object[]{new QuoteSpan(Color.GRAY, theme.c, theme.b)});
        spans.a.put(ListItem.class, (theme, node) -> new Object[]{new LeadingMarginSpan.Standard(theme.b)});
        spans.a.put(Link.class, (theme, node) -> new Object[]{new URLSpan(((Link) node).getDestination())});
    }
}
