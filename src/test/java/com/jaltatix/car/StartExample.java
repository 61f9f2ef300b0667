/*
 * Starts the program as a device would and records what it shows. The local server is started
 * first and the permissions a user would grant are given: background location, floating window and
 * GPS. The device id is set so the server maps this device to an account. The service is started
 * and the view launched; the test waits until the service is online and the popup holds every note
 * pushed. It then draws the window to a PNG and prints the state, active group, users and notes.
 */
package com.jaltatix.car;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;

import app.util.AppHelper;

import com.jaltatix.entity.Note;
import com.jaltatix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the whole program the way Android would (README, "Start"): the host's part only, then a
 * screenshot to target/screens/main.png and what the screen shows, printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Harness.server();
        Application app = RuntimeEnvironment.getApplication();
        // What a user grants: the listed permissions, background location and the floating window.
        shadowOf(app).grantPermissions(AppHelper.permissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        LocationManager locations = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Device id robolectric-pttcar0001, which the server's data gives the account zhang.
        Harness.androidId("pttcar0001");

        PocService service = Harness.service();
        MainView view = Harness.launch().get();
        // Done when online and the popup's note list is as long as the service's note count.
        assertTrue("logged in, notes pushed", Harness.await(() -> service.GetCurrentState() == PocService.OnLine
                && service.GetNoteCount() > 0 && view.waitOrderPopup.notes.size() == service.GetNoteCount()));
        // Lets pending UI work run before the window is drawn.
        Harness.idle(500);

        View screen = view.getWindow().getDecorView();
        // The bitmap matches the window's size; native graphics mode makes the drawing produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // getPocStrings is indexed by the state number to print its name.
        System.out.println("state:        " + service.getPocStrings()[service.GetCurrentState()]
                + " (" + service.GetAccount() + ")");
        System.out.println("active group: " + service.GetActiveGroupName());
        for (User user : PocService.userItemlList) {
            System.out.println("user:         " + user.id + " " + user.name + " status " + user.status);
        }
        System.out.println("notes waiting: " + view.waitOrderPopup.countActive());
        for (Note note : view.waitOrderPopup.notes) {
            // Text notes print source → destination; other notes print their phone number.
            System.out.println("note:         " + note.id + " type " + note.type + " status " + note.status
                    + " " + (note.type == Note.Type_Text ? note.src + " → " + note.des : note.tel));
        }
        System.out.println("screenshot:   " + file.getAbsolutePath());
        Harness.stop(service);
    }
}
