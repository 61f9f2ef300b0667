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
        writer.setOutputField(2);
        parcel.writeInt(20);
        writer.setOutputField(9);
        parcel.writeString("nine");
        writer.setOutputField(10);
        parcel.writeLong(100);
        writer.closeField();
        parcel.setDataPosition(0);
        assertEquals(12, parcel.readInt()); // length, id and one int
        assertEquals(2, parcel.readInt());

        parcel.setDataPosition(0);
        ParcelWriter reader = new ParcelWriter(parcel);
        assertTrue(reader.readField(9));
        assertEquals("nine", parcel.readString());
        assertTrue(reader.readField(10));
        assertEquals(100, parcel.readLong());

        parcel.setDataPosition(0);
        reader = new ParcelWriter(parcel);
        assertTrue(reader.readField(10));
        assertEquals(100, parcel.readLong());

        parcel.setDataPosition(0);
        assertFalse(new ParcelWriter(parcel).readField(5));
        parcel.recycle();
    }
}
