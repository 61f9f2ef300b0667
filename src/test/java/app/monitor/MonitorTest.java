package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.jaltatix.car.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonitorTest.ShadowInput.class)
public class MonitorTest {
    /** The system's input dispatch: an injected event goes to the focused window on the main thread. */
    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class ShadowInput {
        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            return new Handler(Looper.getMainLooper()).post(() -> ShadowUiAutomation.injectInputEvent(event));
        }
    }

    public static class KeyActivity extends Activity {
        final List<String> keys = new ArrayList<>();

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            keys.add("down " + keyCode);
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            keys.add("up " + keyCode);
            return true;
        }
    }

    @Test
    public void orientationIsReportedOnlyWhenItTurnsMoreThanOneDegree() {
        List<Float> reported = new ArrayList<>();
        OrientationSensorListener listener = new OrientationSensorListener();
        listener.listener = new OrientationSensorListener.OrientationListener() {
            @Override
            public void OnOrirentationChange(float orientation) {
                reported.add(orientation);
            }
        };
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        for (float degrees : new float[]{0.5f, 2f, 2.9f, 4f, 2.5f}) {
            listener.onSensorChanged(SensorEventBuilder.newBuilder(orientation, new float[]{degrees, 0, 0}).build());
        }
        listener.onSensorChanged(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{90, 0, 0}).build());
        assertEquals(Arrays.asList(2f, 4f, 2.5f), reported);
    }

    @Test
    public void keyCodeSentToTheThreadReachesTheFocusedScreen() {
        KeyActivity activity = Robolectric.buildActivity(KeyActivity.class).setup().get();
        HandlerThreadHolder holder = new HandlerThreadHolder();
        new KeyInjectThread(holder).start();
        assertTrue(Harness.await(() -> holder.handler != null));
        holder.handler.sendEmptyMessage(KeyEvent.KEYCODE_F1);
        Harness.await(() -> activity.keys.size() == 2);
        holder.handler.getLooper().quit();
        assertEquals(Arrays.asList("down " + KeyEvent.KEYCODE_F1, "up " + KeyEvent.KEYCODE_F1), activity.keys);
    }
}
