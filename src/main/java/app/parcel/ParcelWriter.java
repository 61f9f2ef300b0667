/*
 * Writes and reads versioned-parcelable fields in a Parcel, framing each field with an int length
 * and an int field id. When writing, setOutputField reserves the header and closeField back-fills
 * the length once the payload is written. When reading, readField walks headers forward from
 * position until it reaches the wanted id. Sub-parcels share the same Parcel and caches but get
 * their own start and end bounds.
 */
package app.parcel;

import android.os.Parcel;
import android.util.ArrayMap;
import android.util.SparseIntArray;

import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

public class ParcelWriter extends VersionedParcel {

    /**
     * Maps each field id to the Parcel offset of its header, so closeField can seek back to the
     * reserved length slot.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    public final int startPos;
    public final int endPos;
    public final String prefix;
    public final Parcel parcel;

    /**
     * Id of the field being written; -1 means no field is open, and closeField then does nothing.
     */
    public int currentField = -1;
    public int position = 0;
    public int currentFieldId = -1;

    public ParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
                new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(),
                new ArrayMap<String, Class>());
    }

    public ParcelWriter(Parcel parcel, int startPos, int endPos, String prefix,
                        ArrayMap<String, Method> readCache,
                        ArrayMap<String, Method> writeCache,
                        ArrayMap<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.parcel = parcel;
        this.startPos = startPos;
        this.endPos = endPos;
        this.position = startPos;
        this.prefix = prefix;
    }

    @Override
    public void closeField() {
        // Last field needs to write actual size, move write position back
        if (currentField >= 0) {
            int offset = offsets.get(currentField);
            int pos = parcel.dataPosition();
            parcel.setDataPosition(offset);
            // The stored length covers header plus payload. A header at 100 with 12 payload bytes
            // ends at 120, so 20 is written, and readField adds that to land on the next header.
            parcel.writeInt(pos - offset);
            parcel.setDataPosition(pos);
        }
    }

    @Override
    public VersionedParcel createSubParcel() {
        return new ParcelWriter(parcel, parcel.dataPosition(),
                position == startPos ? endPos : position, prefix + "  ", readCache, writeCache, parcelizerCache);
    }

    @Override
    public void setOutputField(int fieldId) {
        closeField();
        currentField = fieldId;
        offsets.put(fieldId, parcel.dataPosition());
        parcel.writeInt(0); // Reserve for field length
        parcel.writeInt(fieldId);
    }

    @Override
    public boolean readField(int fieldId) {
        while (position < endPos) {
            if (currentFieldId == fieldId) {
                return true;
            }
            // Ids are expected in ascending order, so once the wanted id has been passed, that
            // field is absent.
            if (currentFieldId > fieldId) {
                return false;
            }
            parcel.setDataPosition(position);
            int length = parcel.readInt();
            currentFieldId = parcel.readInt();
            position += length;
        }
        return currentFieldId == fieldId;
    }
}
