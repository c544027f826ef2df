// Stand-in for AgentWebX5's DownLoadResultListener (com.just.agentwebX5, not served by the
// registry): the type of the caller's download listener. The stand-in starts no downloads, so it
// tells none.
package com.just.agentwebX5;

public interface DownLoadResultListener {
}
