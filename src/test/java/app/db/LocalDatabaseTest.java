package app.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.jaltatix.entity.VoiceBO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void todayFinishCountIsTheRowOfTheLocalDay() {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        assertEquals(0, db.getTodayFinishCount());
        // 25 hours apart: at any moment at least one of them is on another day than UTC
        String[] zones = {"Pacific/Kiritimati", "Pacific/Pago_Pago"};
        for (int i = 0; i < zones.length; i++) {
            ContentValues row = new ContentValues();
            row.put("day", LocalDate.now(ZoneId.of(zones[i])).toEpochDay());
            row.put("count", i + 1);
            db.database.insert("tab_day_finish_count", null, row);
        }
        for (int i = 0; i < zones.length; i++) {
            TimeZone.setDefault(TimeZone.getTimeZone(zones[i]));
            assertEquals(i + 1, db.getTodayFinishCount());
        }
    }

    @Test
    public void voiceNoteIsFoundByIdAndAMissingIdGivesNull() {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        ContentValues row = new ContentValues();
        row.put("id", 9002L);
        row.put("data", new byte[]{1, 2, 3, 4});
        row.put("datalength", 3);
        db.database.replace("tab_note", null, row);
        VoiceBO voice = db.findVoiceNote(9002);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, voice.voiceData);
        assertEquals(3, voice.voiceDataLength);
        assertNull(db.findVoiceNote(9003));
    }
}
