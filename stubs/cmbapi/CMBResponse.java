// Stand-in for the China Merchants Bank pay SDK's CMBResponse (cmbapi, not served by the
// registry): the bank's answer to a pay request.
package cmbapi;

public class CMBResponse {
    public int respCode;

    @Override
    public String toString() {
        return "CMBResponse{respCode=" + respCode + "}";
    }
}
