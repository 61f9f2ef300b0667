package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelWriterTest {
    @Test
    public void fieldsAreWrittenWithTheirLengthsAndFoundAgainById() {
        Parcel parcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(parcel);
        writer.l(2);
        parcel.writeInt(20);
        writer.l(9);
        parcel.writeString("nine");
        writer.l(10);
        parcel.writeLong(100);
        writer.a();
        parcel.setDataPosition(0);
        assertEquals(12, parcel.readInt()); // length, id and one int
        assertEquals(2, parcel.readInt());

        parcel.setDataPosition(0);
        ParcelWriter reader = new ParcelWriter(parcel);
        assertTrue(reader.h(9));
        assertEquals("nine", parcel.readString());
        assertTrue(reader.h(10));
        assertEquals(100, parcel.readLong());

        parcel.setDataPosition(0);
        reader = new ParcelWriter(parcel);
        assertTrue(reader.h(10));
        assertEquals(100, parcel.readLong());

        parcel.setDataPosition(0);
        assertFalse(new ParcelWriter(parcel).h(5));
        parcel.recycle();
    }
}
