// Stands in for the Markdown renderer's plugin registry (d.a.a.q) that app.popup.ProtocolPopup orders plugins with.
package d.a.a;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class q {

    /** The plugins as given. */
    public final List<i> a;
    /** The plugins in the order ProtocolPopup fixes. */
    public final List<i> b;
    /** The plugins being configured right now. */
    public final Set<i> c = new HashSet<>();

    public q(List<i> plugins) {
        a = plugins;
        b = new ArrayList<>(plugins.size());
    }
}
