// Stand-in for the China Merchants Bank pay SDK's CMBApi (cmbapi, not served by the registry). A
// billing service is not rebuilt, so this answers unpaid: no bank app is installed, a request pays
// nothing, and no intent carries a bank result.
package cmbapi;

import android.content.Intent;

public class CMBApi {

    CMBApi() {
    }

    /** Never a bank result here: returns false and calls no handler. */
    public boolean handleIntent(Intent intent, CMBEventHandler handler) {
        return false;
    }

    public boolean isCMBAppInstalled() {
        return false;
    }

    /** Pays nothing and sends no response. */
    public void sendReq(CMBRequest request) {
    }
}
