/*
 * Adapter from JsEventBridge to an AgentWeb. It only forwards the function name and the string
 * arguments to AgentWeb's JS access entry.
 */
package com.jalvelio.webproject.util.bridge;

import com.just.agentweb.AgentWeb;

/**
 * Sends the bridge's events into an AgentWeb page; quickCallJs moves the call to the main thread.
 */
public class JsBridgeCallback implements JsEventBridge {
    private final AgentWeb agentWeb;

    public JsBridgeCallback(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    @Override
    public void send(String function, String... args) {
        agentWeb.getJsAccessEntrace().quickCallJs(function, args);
    }
}
