// Stand-in for Getui push's PushManager (com.igexin.sdk, not served by the registry). No push
// service is rebuilt: initialize gives the device a client id, made once and kept, and hands it to
// the app's GTIntentService subclass declared in the manifest, as the SDK does once registered;
// the push switch is a kept setting.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "getui_stand_in";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_TURNED_ON = "turned_on";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (info.services == null) {
            return;
        }
        for (ServiceInfo service : info.services) {
            try {
                Class<?> type = Class.forName(service.name, false, context.getClassLoader());
                if (GTIntentService.class.isAssignableFrom(type)) {
                    context.startService(new Intent(context, type).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
                }
            } catch (ClassNotFoundException e) {
                // A service of another library that is not on the class path.
            }
        }
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean(KEY_TURNED_ON, true);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean(KEY_TURNED_ON, true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean(KEY_TURNED_ON, false).apply();
    }
}
