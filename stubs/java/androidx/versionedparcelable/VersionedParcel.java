// Stands in for androidx.versionedparcelable.VersionedParcel: the base that app.parcel.ParcelWriter extends (the members it overrides and the caches it passes on).
package androidx.versionedparcelable;

import java.lang.reflect.Method;

import support.collection.LookupMap;

public abstract class VersionedParcel {

    public final LookupMap<String, Method> a;
    public final LookupMap<String, Method> b;
    public final LookupMap<String, Class> c_4;

    public VersionedParcel(LookupMap<String, Method> a, LookupMap<String, Method> b, LookupMap<String, Class> c_4) {
        this.a = a;
        this.b = b;
        this.c_4 = c_4;
    }

    /** Ends the field being written. */
    public abstract void a();

    /** A parcel for a nested object, sharing these caches. */
    public abstract VersionedParcel b();

    /** Starts writing the field with this id. */
    public abstract void l(int fieldId);

    /** Moves to the field with this id; false when there is none. */
    public abstract boolean h(int fieldId);
}
