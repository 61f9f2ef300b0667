// Stands in for androidx.versionedparcelable.VersionedParcel: the base that app.parcel.ParcelWriter extends (the members it overrides and the caches it passes on).
package androidx.versionedparcelable;

import android.util.ArrayMap;

import java.lang.reflect.Method;

public abstract class VersionedParcel {

    public final ArrayMap<String, Method> readCache;
    public final ArrayMap<String, Method> writeCache;
    public final ArrayMap<String, Class> parcelizerCache;

    public VersionedParcel(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.parcelizerCache = parcelizerCache;
    }

    /** Ends the field being written. */
    public abstract void closeField();

    /** A parcel for a nested object, sharing these caches. */
    public abstract VersionedParcel createSubParcel();

    /** Starts writing the field with this id. */
    public abstract void setOutputField(int fieldId);

    /** Moves to the field with this id; false when there is none. */
    public abstract boolean readField(int fieldId);
}
