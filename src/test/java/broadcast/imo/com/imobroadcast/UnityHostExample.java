/*
 * Runs every plug-in call once on a Robolectric device and prints each call with its result to
 * standard output; it asserts nothing. The Android ID, device ID, line-1 number, granted
 * permissions, referrer, share text and the permission to query all come from system properties
 * with defaults, so a run can be varied without editing code. The referrer broadcast is delivered
 * before the plug-in is fetched. deleteReferrer runs last so the final line shows the empty-state
 * value.
 */
package broadcast.imo.com.imobroadcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the Unity game and the Play Store: sends the referrer broadcast on Robolectric's
 * device, then calls the plug-in as the game's C# does. README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static void show(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    @Test
    public void run() {
        // "permission" is the one checked and requested. "granted" is a comma-separated list
        // granted up front, and an empty value grants nothing, which leaves phoneInfo falling back
        // to the Android ID for "imei".
        String permission = System.getProperty("permission", "android.permission.CAMERA");
        String granted = System.getProperty("granted", "android.permission.READ_PHONE_STATE");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = activity.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("androidId", "example-android-id"));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(System.getProperty("deviceId", "example-device-id"));
        shadowOf(tm).setLine1Number(System.getProperty("line1", "555-0100"));
        if (!granted.isEmpty()) {
            shadowOf(app).grantPermissions(granted.split(","));
        }

        // Idling the main looper delivers this broadcast, so the referrer is already stored when
        // the first plug-in call reads it.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", System.getProperty("referrer", "utm_source=example")));
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity plugin = MainActivity.getInstance();
        plugin.setContext(activity.getApplicationContext());
        show("imoGetReferrer()", "\"" + plugin.imoGetReferrer() + "\"");
        show("imoGetVersionName()", plugin.imoGetVersionName());
        show("imoGetVersionCode()", plugin.imoGetVersionCode());
        show("imoHavePermission(" + permission + ")", plugin.imoHavePermission(permission));
        // When the permission is already granted or a rationale is due, nothing is asked,
        // getLastRequestedPermission returns null and "nothing asked" is printed.
        plugin.requestPermission(permission, activity);
        System.err.println();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        show("requestPermission(" + permission + ")", request == null ? "nothing asked"
                : "asked " + String.join(",", request.requestedPermissions) + " with code " + request.requestCode);
        String info = plugin.phoneInfo();
        System.out.println();
        show("phoneInfo()", info);
        show("getMyAndroidID()", plugin.getMyAndroidID());
        plugin.shareText(System.getProperty("subject", "Hello"), System.getProperty("body", "Try this game"));
        // shareText starts the chooser through the application context, so it is read from the
        // application shadow, and the SEND intent is taken out of EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        show("shareText()", chooser.getAction() + " of " + send.getAction() + " " + send.getType() + " subject \""
                + send.getStringExtra(Intent.EXTRA_SUBJECT) + "\" text \"" + send.getStringExtra(Intent.EXTRA_TEXT) + "\"");
        // Running delete last makes the final line show the quoted single space returned when no
        // referrer is stored.
        plugin.deleteReferrer();
        show("deleteReferrer(); imoGetReferrer()", "\"" + plugin.imoGetReferrer() + "\"");
    }
}
