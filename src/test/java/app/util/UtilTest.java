/*
 * Robolectric tests for the app.util helpers. They check the order UserComparator gives users, how
 * AppHelper stores and reads typed settings, when it asks for the microphone, and which window
 * type it picks for overlays. Each test calls the helper directly against the Robolectric
 * application and checks what it answers.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import android.content.Context;
import android.view.WindowManager;

import com.jaltatix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a User with only status and name set, the two fields the sort test varies.
     */
    static User user(int status, String name) {
        User u = new User();
        u.status = status;
        u.name = name;
        return u;
    }

    @Test
    public void usersSortByStatusThenLatinNamesThenChineseByPinyin() {
        // Four users share status 3 and one has User_OffLine. The expected order puts that user,
        // Al, last although Al would sort before Amy by name, so status is compared before name.
        List<User> users = new ArrayList<>(Arrays.asList(user(3, "张三"), user(User.User_OffLine, "Al"),
                user(3, "李四"), user(3, "Bob"), user(3, "Amy")));
        Collections.sort(users, new UserComparator());
        List<String> names = new ArrayList<>();
        for (User u : users) names.add(u.name);
        // 李 (LI) sorts before 张 (ZHANG) by pinyin, though not by code point
        assertEquals(Arrays.asList("Amy", "Bob", "李四", "张三", "Al"), names);
    }

    @Test
    public void settingsKeepEachTypeAndAnswerDefaults() {
        // Each value type is written under its own key, so each putSetting overload and each typed
        // getSetting is exercised.
        AppHelper.putSetting(app, "i", 7);
        AppHelper.putSetting(app, "s", "zhang");
        AppHelper.putSetting(app, "b", false);
        AppHelper.putSetting(app, "f", 1.5f);
        // 1L << 40 is 1099511627776, beyond the int range, so reading it back equal shows the long
        // was kept whole.
        AppHelper.putSetting(app, "l", 1L << 40);
        assertEquals(Integer.valueOf(7), AppHelper.getSetting(app, "i", 0));
        assertEquals("zhang", AppHelper.getSetting(app, "s", ""));
        assertEquals(false, AppHelper.getSetting(app, "b", true));
        assertEquals(1.5f, AppHelper.getSetting(app, "f", 0f), 0);
        assertEquals(Long.valueOf(1L << 40), AppHelper.getSetting(app, "l", 0L));
        // Absent keys answer the default passed in, a null String default included.
        assertEquals(Integer.valueOf(3), AppHelper.getSetting(app, "none", 3));
        // The cast selects the String overload for a null default.
        assertEquals(null, AppHelper.getSetting(app, "none", (String) null));
        // a key stored as another type answers the type's fallback
        assertEquals(Integer.valueOf(0), AppHelper.getSetting(app, "s", 9));
    }

    @Test
    public void microphoneIsAskedForWhenItsRationaleIsDue() {
        // setup() takes the activity through create, start and resume, so it is able to request
        // permissions.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the rationale due, the helper answers false and requests RECORD_AUDIO alone, with
        // request code 1.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertFalse(AppHelper.requestRecordPermission(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertEquals(1, request.requestCode);
    }

    @Test
    public void overlayTypeFollowsThePermissionAndKeepsItOnceGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, AppHelper.getOverlayWindowType(app));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, AppHelper.getOverlayWindowType(app));
        // Revoking the permission after TYPE_APPLICATION_OVERLAY was answered does not bring back
        // TYPE_APPLICATION_PANEL, so the granted type is kept.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, AppHelper.getOverlayWindowType(app));
    }
}
