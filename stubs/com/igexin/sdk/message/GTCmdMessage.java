// Stand-in for Getui push's GTCmdMessage (com.igexin.sdk, not served by the registry): the result
// of a command sent to the push service, which the app only logs.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
