package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jaltatix.pttcar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionDialogTest {
    @Test
    public void emptyVersionKeepsTheDialogOpenAndATypedOneCallsOnUpdate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VersionDialog dialog = new VersionDialog(activity);
        int[] updates = {0};
        dialog.listener = () -> updates[0]++;
        dialog.show();

        dialog.yesButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(0, updates[0]);
        assertEquals(activity.getString(R.string.version_not_null), ShadowToast.getTextOfLatestToast());

        dialog.versionEdit.setText("2.1");
        dialog.yesButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, updates[0]);
    }
}
