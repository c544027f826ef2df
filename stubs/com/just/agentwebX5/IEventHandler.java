// Stand-in for AgentWebX5's IEventHandler (com.just.agentwebX5, not served by the registry): a
// caller's handler for key events and back presses on the web view. The stand-in takes it but
// sends it nothing: the app relays back presses to the page's goBack itself.
package com.just.agentwebX5;

import android.view.KeyEvent;

public interface IEventHandler {

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean back();
}
