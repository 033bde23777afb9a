/*
 * Robolectric tests that drive the plug-in object from MainActivity.getInstance() against a
 * simulated device. They check referrer storage, the manifest version values, permission checks
 * and requests, the phone-info JSON and the share chooser. setUp binds the plug-in to the test
 * Application before each test, so every call reads the package manager, settings and telephony
 * state that the tests set through Robolectric shadows. Referrers arrive as broadcasts and become
 * visible only once the main looper has been idled.
 */
package broadcast.imo.com.imobroadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private Application app;
    private MainActivity plugin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setContext runs before every test so the plug-in reads this test's Application and not
        // one left from an earlier test.
        plugin = MainActivity.getInstance();
        plugin.setContext(app);
    }

    /**
     * Broadcasts wait on the paused main looper; idling it hands the Intent to registered
     * receivers before the caller reads the referrer back.
     */
    private void sendReferrer(String action, String referrer) {
        app.sendBroadcast(new Intent(action).putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void referrerFromPlayStoreIsStoredReadAndDeleted() {
        // A single space is what imoGetReferrer returns when no referrer is stored, both before
        // any broadcast and after deleteReferrer.
        assertEquals(" ", plugin.imoGetReferrer());
        sendReferrer("com.android.vending.INSTALL_REFERRER", "utm_source=a");
        assertEquals("utm_source=a", plugin.imoGetReferrer());
        // An empty Play Store referrer and a different action sent straight to
        // CampaignTrackingReceiver must both leave "utm_source=a" stored, as the next assertion
        // checks.
        sendReferrer("com.android.vending.INSTALL_REFERRER", "");
        new CampaignTrackingReceiver().onReceive(app, new Intent("other.ACTION").putExtra("referrer", "utm_source=b"));
        assertEquals("utm_source=a", plugin.imoGetReferrer());
        plugin.deleteReferrer();
        assertEquals(" ", plugin.imoGetReferrer());
    }

    @Test
    public void versionComesFromManifest() throws Exception {
        // The expected values are versionName "1.0" and versionCode 1, and phoneInfo reports that
        // same code under "appVersion".
        assertEquals("1.0", plugin.imoGetVersionName());
        assertEquals(1, plugin.imoGetVersionCode());
        assertEquals(1, new JSONObject(plugin.phoneInfo()).getInt("appVersion"));
    }

    @Test
    public void permissionIsReportedAndRequestedOnlyWhenMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        String camera = Manifest.permission.CAMERA;
        // CAMERA is not granted, so imoHavePermission gives 0 and requestPermission asks for it
        // with request code 888.
        assertEquals(0, plugin.imoHavePermission(camera));
        plugin.requestPermission(camera, activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(camera, request.requestedPermissions[0]);
        assertEquals(888, request.requestCode);

        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        // While a rationale should be shown, requestPermission asks nothing, so the last recorded
        // request is still the camera one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(location, true);
        plugin.requestPermission(location, activity);
        assertEquals(camera, shadow.getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, imoHavePermission gives 1 and again no new request is
        // recorded.
        shadowOf(app).grantPermissions(location);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(location, false);
        assertEquals(1, plugin.imoHavePermission(location));
        plugin.requestPermission(location, activity);
        assertEquals(camera, shadow.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void phoneInfoUsesDeviceIdOnlyWithPhoneStatePermission() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("device-id");
        shadowOf(tm).setLine1Number("555-0100");
        assertEquals("android-id", plugin.getMyAndroidID());

        // Without READ_PHONE_STATE, "imei" falls back to the Android ID and "phone" is an empty
        // string.
        JSONObject info = new JSONObject(plugin.phoneInfo());
        assertEquals("android-id", info.getString("imei"));
        assertEquals("", info.getString("phone"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.MANUFACTURER, info.getString("manufacturer"));
        assertEquals(Build.VERSION.SDK_INT, info.getInt("sdk"));

        // Granting READ_PHONE_STATE switches "imei" to the telephony device ID and "phone" to the
        // line-1 number.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        info = new JSONObject(plugin.phoneInfo());
        assertEquals("device-id", info.getString("imei"));
        assertEquals("555-0100", info.getString("phone"));
    }

    @Test
    public void shareTextOpensChooserFromApplicationContext() {
        // The chooser is started from the Application set in setUp, so it appears in the
        // application shadow's started-activity queue, with the SEND intent wrapped inside it as
        // EXTRA_INTENT.
        plugin.shareText("subject", "body");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
