/*
 * Provides device and app helpers through one shared instance. Callers get it with getInstance and
 * must call setContext first, because every other method uses the stored Context. After that it
 * reports the version code and name, reads or clears the install referrer that
 * CampaignTrackingReceiver saved in "IMOShare", checks or requests permissions, builds a JSON
 * device summary, and opens a share chooser. It is a plain object, not an Activity subclass.
 */
package broadcast.imo.com.imobroadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

public class MainActivity {
    /**
     * Every constructor call writes itself here, so creating an object directly replaces the one
     * getInstance returns.
     */
    public static MainActivity instance;
    private Context context;
    public MainActivity(){
        this.instance = this;
    }
    /**
     * Creates the instance on the first call only; the new object has no Context until setContext
     * is called.
     */
    public static MainActivity getInstance(){
        if(instance == null){
            instance = new MainActivity();
        }
        return instance;
    }

    public void setContext(Context _context){
        this.context = _context;
    }
    /**
     * Returns -1 when the package lookup throws, so callers can tell a failed lookup from a real
     * version code.
     */
    public int imoGetVersionCode(){
        int code = -1;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
    public String imoGetVersionName(){
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        String myVersionName = "not available"; // initialize String

        try {
            myVersionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return myVersionName;
    }
    public String imoGetReferrer(){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("IMOShare", Context.MODE_PRIVATE);
        // Returns a single space, not an empty string, when nothing is stored, so a caller testing
        // for emptiness should trim first.
        return pref.getString("referrer"," ");
    }
    public void deleteReferrer(){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("IMOShare", Context.MODE_PRIVATE);
        // commit writes synchronously, so the key is gone from disk before this method returns.
        pref.edit().remove("referrer").commit();
        pref.edit().apply();
    }
    /**
     * Maps the grant check to 1 for granted and 0 for anything else.
     */
    public int imoHavePermission(String perName){
        if (ContextCompat.checkSelfPermission(context, perName)
                == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        return 0;
    }
    /**
     * Does nothing if the permission is already granted. If the system says a rationale should be
     * shown, it only prints a message and makes no request. Otherwise it asks for the permission
     * with request code 888, and the result goes to the given Activity's
     * onRequestPermissionsResult.
     */
    public void requestPermission(String per,Activity ac){
        if (ContextCompat.checkSelfPermission(context,per)!= PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(ac,per)) {
                System.err.print("IMO-IF - You request permission" + per);

            } else {
                ActivityCompat.requestPermissions(ac,
                         new String[]{per},
                        888);
                System.err.print("IMO-ESLE - You request permission" + per);

            }
        }
    }
    /**
     * Returns a JSON string with the keys phone, imei, model, manufacturer, sdk and appVersion.
     * Without READ_PHONE_STATE, imei holds the Android ID from getMyAndroidID.
     */
    public String phoneInfo(){
        JSONObject jsonObject= new JSONObject();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sPhoneNumber ="";
        String sImei ="";

        // The line number is reported only with READ_PHONE_STATE; otherwise the phone field stays empty.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            sPhoneNumber = tm.getLine1Number();
            sImei = tm.getDeviceId();
        }else{
           sImei = getMyAndroidID();
        }
        System.out.print("---------------------Print DeviceID here-------------------------------");
        String sManufacturer =  Build.MANUFACTURER;
        String sModel = Build.MODEL;
        int sAndroid= Build.VERSION.SDK_INT;
        int versionCode = imoGetVersionCode();
        // Any exception is swallowed, so keys added before a failure remain in the returned
        // string.
        try{
            jsonObject.put("phone",sPhoneNumber);
            jsonObject.put("imei",sImei);
            jsonObject.put("model",sModel);
            jsonObject.put("manufacturer",sManufacturer);
            jsonObject.put("sdk",sAndroid);
            // This is -1 when imoGetVersionCode could not find the package.
            jsonObject.put("appVersion",versionCode);
        }catch(Exception e){

        }
        return jsonObject.toString();
    }
    public String getMyAndroidID(){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * Sends a plain-text ACTION_SEND intent with the given subject and body through the system
     * chooser titled "Share via".
     */
    public void shareText(String subject,String body){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(Intent.createChooser(sharingIntent, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
