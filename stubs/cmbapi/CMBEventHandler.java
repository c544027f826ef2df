// Stand-in for the China Merchants Bank pay SDK's CMBEventHandler (cmbapi, not served by the
// registry): told the bank's response.
package cmbapi;

public interface CMBEventHandler {

    void onResp(CMBResponse response);
}
