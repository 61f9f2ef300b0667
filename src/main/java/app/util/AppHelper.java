/*
 * Static Android helpers shared by the app. They cover preferences, wake locks, runtime permission
 * prompts, device identifiers, APK install intents, and alert dialogs with a common window
 * position and button style. Some methods keep process-wide state in the static fields: one CPU
 * lock, one screen lock and one reused Toast, each created on first use. getOverlayWindowType
 * writes its result through putSetting to the same preference file that getSetting reads. The
 * dialog helpers must run in order: setupDialogWindow before show(), and styleDialogButtons and
 * setMessageTextSize after show().
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import b.b.k.q;

import com.jaltatix.car.MainView;
import com.jaltatix.pttcar.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

public class AppHelper {
    public static Map<String, String> deviceInfo;
    public static int statusBarHeight;
    /**
     * Created on the first keepScreenOn call and reused after that.
     */
    public static PowerManager.WakeLock screenWakeLock;
    public static KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Single Toast shared by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    public static Toast toast;

    /**
     * Created on the first acquireCpuWakeLock call; releaseCpuWakeLock releases this same
     * instance.
     */
    public static PowerManager.WakeLock cpuWakeLock;

    /**
     * Height in physical pixels from the context's current display metrics, so it follows the
     * current orientation.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        return d.heightPixels;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string is the result when the package manager cannot resolve this app's own
            // package.
            return "";
        }
    }

    /**
     * A partial wake lock keeps the CPU running while the screen may turn off. Calling this again
     * while the lock is held does nothing, because of the isHeld check below.
     */
    public static void acquireCpuWakeLock(Context context) {
        try {
            if (cpuWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "car:KeepCPU");
            }
            q.u("keepCPU", "isHeld：" + cpuWakeLock.isHeld());
            // Wake locks are reference counted by default, so a second acquire would need two
            // releases; returning here keeps the count at one.
            if (cpuWakeLock.isHeld())
                return;
            cpuWakeLock.acquire();
        } catch (Exception e) {
            // Any failure, such as a missing power service, is passed to q.u and not thrown to the
            // caller.
            q.u("keepCPU", "" + e.getMessage());
        }
    }

    public static void releaseCpuWakeLock() {
        try {
            q.u("ReleaseCPU", "isHeld：" + cpuWakeLock.isHeld());
            if (cpuWakeLock != null && cpuWakeLock.isHeld()) {
                cpuWakeLock.release();
            }
        } catch (Exception e) {
            q.u("releaseCPU", "" + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Object> T getSetting(Context context, String key, T obj) {
        try {
            SharedPreferences shared = context.getSharedPreferences("PttDriverSettingFile", Context.MODE_PRIVATE);
            if (obj == null || obj instanceof String) {
                return (T) shared.getString(key, (String) obj);
            } else if (obj instanceof Integer) {
                return (T) Integer.valueOf(shared.getInt(key, (Integer) obj));
            } else if (obj instanceof Boolean) {
                return (T) Boolean.valueOf(shared.getBoolean(key, (Boolean) obj));
            } else if (obj instanceof Float) {
                return (T) Float.valueOf(shared.getFloat(key, (Float) obj));
            } else if (obj instanceof Long) {
                return (T) Long.valueOf(shared.getLong(key, (Long) obj));
            }
        } catch (Exception e) {
            // Reached when the getter fails, for example when the stored value has another type
            // than the default. The result is then fixed, whatever the caller passed: null for
            // String, 0 for numbers and true for Boolean.
            if (obj instanceof String) {
                return null;
            } else if (obj instanceof Integer) {
                return (T) Integer.valueOf(0);
            } else if (obj instanceof Boolean) {
                return (T) Boolean.valueOf(true);
            } else if (obj instanceof Float) {
                return (T) Float.valueOf(0);
            } else if (obj instanceof Long) {
                return (T) Long.valueOf(0);
            }
        }
        return obj;
    }

    /**
     * Writes one value through the editor by its runtime type. A null or unsupported type writes
     * nothing, but commit still runs.
     */
    public static <T extends Object> void putSetting(Context context, String key, T obj) {
        SharedPreferences shared = context.getSharedPreferences("PttDriverSettingFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        } else if (obj instanceof String) {
            editor.putString(key, (String) obj);
        } else if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        }
        // commit writes synchronously, so a getSetting that follows straight after sees the new
        // value.
        editor.commit();
    }

    public final static String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.REQUEST_INSTALL_PACKAGES};

    /**
     * Returns whether coarse location is already granted, not the result of any request, which
     * arrives later in the activity's permission callback. Below Android M, or if an exception
     * happens before the check, the result stays true.
     */
    public static boolean requestLocationPermission(Activity activity) {
        boolean granted = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PackageInfo information = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                // Apps targeting below M are checked with q.h, and apps targeting M or later with
                // the platform checkSelfPermission.
                granted = information.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M ? activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        : q.h(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    // The system dialog is requested only when a rationale should be shown;
                    // otherwise only a Toast appears. Request code 2 tells the callback which
                    // request this was.
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                        else
                            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.needLocationPermission), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return granted;
    }

    /**
     * Same pattern as requestLocationPermission for the microphone, with request code 1. The
     * result starts false, so an exception before the check returns false, while below M it is set
     * to true.
     */
    public static boolean requestRecordPermission(Activity activity) {
        boolean granted = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PackageInfo information = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                granted = information.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M ? activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        : q.h(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.needRecordPermission), Toast.LENGTH_SHORT).show();
                    }
                }
            } else
                granted = true;
        } catch (Exception ignored) {
        }
        return granted;
    }

    /**
     * Returns two slots built as "MODEL-id". From Android Q only slot 0 is filled, from
     * ANDROID_ID, and slot 1 stays null. Below Q, with no phone-state permission, both slots stay
     * null.
     */
    public static String[] getDeviceIds(Context context) {
        String[] deviceIds = new String[2];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String mAndroidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceIds[0] = Build.MODEL + "-" + mAndroidId;
        } else {
            boolean isHasPermission = false;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PackageInfo information = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    isHasPermission = information.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M ? context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            : q.h(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                } else
                    isHasPermission = true;
            } catch (Exception e) {
                // a failed check is treated as granted
                isHasPermission = true;
            }
            try {
                // The request can only be shown from an Activity. When called with another context
                // and no permission, the method still returns the two null slots.
                if (context instanceof Activity && !isHasPermission) {
                    Activity activity = (Activity) context;
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 4);
                    } else {
                        Toast.makeText(context, context.getString(R.string.needPhonePermission), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ignored) {
            }
            if (isHasPermission) {
                try {
                    // getImei(int) is looked up by reflection and called for SIM slots 0 and 1.
                    // With model "X" and IMEI "123", slot 0 becomes "X-123".
                    Method method1 = TelephonyManager.class.getDeclaredMethod("getImei", int.class);
                    String imea = (String) method1.invoke(tm, 0);
                    String imeb = (String) method1.invoke(tm, 1);
                    deviceIds[0] = Build.MODEL + "-" + imea;
                    deviceIds[1] = Build.MODEL + "-" + imeb;

                } catch (Exception e) {
                    // Both slots are set only after both calls succeed, so on failure slot 1 stays
                    // null and slot 0 falls back to ANDROID_ID.
                    String mAndroidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    deviceIds[0] = Build.MODEL + "-" + mAndroidId;
                    q.u("getIMEI", e.getMessage());
                }
            }
        }
        return deviceIds;
    }


    //安装APK的方法
    public static void installApk(Context context, String savePath) {
        // Does nothing when savePath is missing or names a directory.
        Intent intent = null;
        File apkFile = new File(savePath);
        if (apkFile.exists() && !apkFile.isDirectory()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果 API 级别大于等于24，需要用FileProvider 将File类型转为Uri类型
                // The authority, package name plus ".fileProvider", must match a FileProvider
                // declared by the app, or getUriForFile throws.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The installer reads the APK through the content URI, so it needs this temporary
                // read grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 设置临时权限
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Shows a prompt only when the GPS provider is off. Clicking Cancel also dismisses the dialog,
     * so every way it closes reaches the dismiss listener and calls MainView.exit. The activity
     * must therefore be a MainView.
     */
    public static void promptEnableGps(final Activity activity) {
        String openGPS = activity.getString(R.string.opengps);
        String gpsNotOpen = activity.getString(R.string.gps_not_open);
        try {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage(gpsNotOpen);
                alert.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        ((MainView) activity).exit();
                    }
                });
                alert.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        ((MainView) activity).exit();
                    }
                });
                // Window placement must be set before show(), while the buttons and message view
                // only exist once the dialog is shown, so these calls must keep this order.
                AlertDialog dialog = alert.create();
                setupDialogWindow(dialog);
                dialog.show();
                styleDialogButtons(dialog);
                setMessageTextSize(dialog);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Picks a window type for floating views. Once overlay permission is seen, true is stored
     * under "HasFloatPermission" and canDrawOverlays is not asked again. Below M, permission is
     * assumed.
     */
    public static int getOverlayWindowType(Context context) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = getSetting(context, "HasFloatPermission", false);
            if (!hasPermission) {
                try {
                    if (Settings.canDrawOverlays(context)) {
                        putSetting(context, "HasFloatPermission", true);
                        hasPermission = true;
                    }
                } catch (Exception e) {
                    q.u("checkFloatPermission", e.getMessage());
                }
            }
        }
        if (hasPermission)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O, TYPE_APPLICATION_OVERLAY is the overlay type allowed to apps;
                // older versions get TYPE_SYSTEM_ERROR. Without permission, the result is an
                // application panel.
                return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else
                return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        else
            return WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    }

    @SuppressLint("InvalidWakeLockTag")
    public static void keepScreenOn(Context context) {
        if (screenWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "car:ScreenOn");
        }
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. The immediate release leaves no
        // lock held, so the screen then follows its normal timeout.
        screenWakeLock.acquire();
        screenWakeLock.release();
    }

    public static void callPhone(Context context, String number) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // Failures such as no dialer app are passed to q.u.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            context.startActivity(intent);
        } catch (Exception e) {
            q.u("callPhone", e.getMessage());
        }
    }

    public static void exitApp() {
        // Kills this process at once, so no activity lifecycle callbacks run.
        Process.killProcess(Process.myPid());
    }

    public static void launchMainActivity(Application application, Class<? extends Activity> classTo) {
        Intent intent = new Intent(application, classTo);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    /**
     * buttonBackground is a color resource id, not a color value. A null title falls back to the
     * prompt string. The dialog is returned already shown.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, int buttonBackground, final Callback callback) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(R.mipmap.alert);
        if (title == null) title = context.getString(R.string.prompt);
        alert.setTitle(title);
        final View alertView = LayoutInflater.from(context).inflate(R.layout.alert_view, null);
        alert.setView(alertView);
        final AlertDialog dialog = alert.create();
        setupDialogWindow(dialog);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // Runs the passed callback once, whether OK or another way closed the dialog.
                if (callback != null) callback.onDone();
                dialog.dismiss();
            }
        });
        TextView textView = alertView.findViewById(R.id.TextView_message);
        textView.setText(message);
        Button button = alertView.findViewById(R.id.Button_ok);
        // getColor here resolves the resource id passed as buttonBackground.
        button.setBackgroundColor(context.getResources().getColor(buttonBackground));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener runs the passed callback.
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static void showToast(Context context, String toastText) {
        // The first call fixes the context kept by the shared Toast; later calls only change its
        // text.
        if (toast == null) {
            toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
        } else {
            toast.setText(toastText);
        }
        toast.show();
    }

    /**
     * Gives each existing button the info text color and the selector_alert background, then links
     * focus for key navigation. With a visible neutral button the chain runs positive, neutral,
     * negative; otherwise positive and negative point at each other.
     */
    public static void styleDialogButtons(AlertDialog dialog) {
        final Context context = dialog.getContext();
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(context.getResources().getColor(R.color.info));
            positiveButton.setBackground(context.getResources().getDrawable(R.drawable.selector_alert));
        }
        if (negativeButton != null) {
            negativeButton.setTextColor(context.getResources().getColor(R.color.info));
            negativeButton.setBackground(context.getResources().getDrawable(R.drawable.selector_alert));
        }
        if (neutralButton != null) {
            neutralButton.setTextColor(context.getResources().getColor(R.color.info));
            neutralButton.setBackground(context.getResources().getDrawable(R.drawable.selector_alert));
        }
        if (positiveButton != null && negativeButton != null && neutralButton != null && neutralButton.isShown()) {
            positiveButton.setNextFocusDownId(neutralButton.getId());
            negativeButton.setNextFocusUpId(neutralButton.getId());
            neutralButton.setNextFocusUpId(positiveButton.getId());
            neutralButton.setNextFocusDownId(negativeButton.getId());
        } else if (positiveButton != null && negativeButton != null && negativeButton.isShown()) {
            positiveButton.setNextFocusUpId(negativeButton.getId());
            negativeButton.setNextFocusDownId(positiveButton.getId());
        }
    }

    public static void setMessageTextSize(AlertDialog dialog) {
        // The view exists only for a shown dialog whose text was set with setMessage. The size 20
        // is in scaled pixels.
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setTextSize(20);
    }

    /**
     * Places the dialog as an application panel, centred at the top and pushed down by a quarter
     * of the screen height. On a 1920-pixel-high screen, lp.y becomes 480.
     */
    public static void setupDialogWindow(AlertDialog dialog) {
        Window window = dialog.getWindow();
        Context context = dialog.getContext();
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = AppHelper.getScreenHeight(context) / 4;
        window.setAttributes(lp);
    }

    /**
     * Measures the view with no size limits and lays it out at its natural size, so even a view
     * that was never attached gets drawn. The bitmap returned is the view's own drawing cache.
     */
    public static Bitmap captureView(View view) {
        if (view == null) return null;
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();

        return view.getDrawingCache();
    }

    public interface Callback {
        void onDone();
    }
}
