/*
 * Stores the install referrer from the com.android.vending.INSTALL_REFERRER broadcast under the
 * key "referrer" in the private "IMOShare" preferences. MainActivity.imoGetReferrer later reads
 * the value from there, and deleteReferrer removes it.
 */
package broadcast.imo.com.imobroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.Log;

/**
 * Receives the Play Store install referrer broadcast and stores the referrer
 * in the "IMOShare" shared preferences.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    private static final String TAG = CampaignTrackingReceiver.class.getSimpleName();

    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"})
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String referrer = intent.getStringExtra("referrer");
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("IMOShare", Context.MODE_PRIVATE);
        // Only this action writes anything, and a null or empty referrer leaves any earlier stored
        // value in place.
        if ("com.android.vending.INSTALL_REFERRER".equals(action)) {
            if ( !TextUtils.isEmpty(referrer) ) {
                Log.d("---IMOMRDUA---", "IMO:----------" + referrer);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("referrer",referrer);
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply();
            }
        }
    }
}
