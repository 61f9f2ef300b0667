// Stands in for the Markdown renderer's visitor factory (d.a.a.m): walks a commonmark document into android.text styled text, with the spans the plugins registered.
package d.a.a;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import org.commonmark.node.Block;
import org.commonmark.node.Code;
import org.commonmark.node.Document;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.Text;

import java.util.function.BiFunction;

public class m {

    public final f_2 a;

    /** The visitor builder is unused: the walk needs only the configuration. */
    public m(o.a_2 visitor, f_2 configuration) {
        a = configuration;
    }

    /** Each block on its own lines, a blank line after each top-level block, no trailing newline. */
    public SpannableStringBuilder a(Node document) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        b(document, out);
        int end = out.length();
        while (end > 0 && out.charAt(end - 1) == '\n') end--;
        out.delete(end, out.length());
        return out;
    }

    void b(Node node, SpannableStringBuilder out) {
        boolean block = node instanceof Block && !(node instanceof Document);
        // A list item's first block stays on the line of its bullet or number.
        if (block && !(node.getParent() instanceof ListItem && node.getPrevious() == null)) newLine(out);
        int start = out.length();
        if (node instanceof Text) out.append(((Text) node).getLiteral());
        else if (node instanceof Code) out.append(((Code) node).getLiteral());
        else if (node instanceof FencedCodeBlock) out.append(((FencedCodeBlock) node).getLiteral());
        else if (node instanceof IndentedCodeBlock) out.append(((IndentedCodeBlock) node).getLiteral());
        else if (node instanceof SoftLineBreak) out.append(' ');
        else if (node instanceof HardLineBreak) out.append('\n');
        else if (node instanceof ListItem) {
            if (node.getParent() instanceof OrderedList) {
                int number = ((OrderedList) node.getParent()).getMarkerStartNumber();
                for (Node n = node.getPrevious(); n != null; n = n.getPrevious()) number++;
                out.append(number + ". ");
            } else {
                out.append("• ");
            }
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNext()) b(child, out);
        if (block) newLine(out);
        BiFunction<d.a.a.u.q, Node, Object[]> spans = a.g.a.get(node.getClass());
        if (spans != null && out.length() > start) {
            for (Object span : spans.apply(a.a, node)) out.setSpan(span, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (block && node.getParent() instanceof Document) out.append('\n');
    }

    static void newLine(SpannableStringBuilder out) {
        if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') out.append('\n');
    }
}
