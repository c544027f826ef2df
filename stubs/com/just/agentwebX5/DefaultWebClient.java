// Stand-in for AgentWebX5's DefaultWebClient (com.just.agentwebX5, not served by the registry):
// here only the choice of how pages may open other apps, which the stand-in takes and leaves unused.
package com.just.agentwebX5;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        ASK
    }
}
