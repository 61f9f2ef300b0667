// Stands in for the support library's array map that the app calls support.collection.LookupMap: a plain java.util map.
package support.collection;

import java.util.HashMap;

public class LookupMap<K, V> extends HashMap<K, V> {
}
