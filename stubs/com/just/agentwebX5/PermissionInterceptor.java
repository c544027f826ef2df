// Stand-in for AgentWebX5's PermissionInterceptor (com.just.agentwebX5, not served by the
// registry): the type of the caller's permission check. The stand-in asks for no permission of its
// own, so it consults none.
package com.just.agentwebX5;

public interface PermissionInterceptor {
}
