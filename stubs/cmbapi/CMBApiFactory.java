// Stand-in for the China Merchants Bank pay SDK's CMBApiFactory (cmbapi, not served by the
// registry): makes the pay API for an activity. A bank's billing service is not rebuilt: the API
// it makes answers unpaid.
package cmbapi;

import android.app.Activity;

public class CMBApiFactory {

    public static CMBApi createCMBAPI(Activity activity, String appId) {
        return new CMBApi();
    }
}
