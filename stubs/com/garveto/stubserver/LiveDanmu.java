/* Part of the backend stand-in (see StubServer): the live program's danmu socket, which relays each text frame to every client, the sender included. */
package com.garveto.stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;

class LiveDanmu extends WebSocketServer {

    LiveDanmu(InetSocketAddress address) {
        super(address);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        for (WebSocket client : connections()) {
            client.send(message);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
