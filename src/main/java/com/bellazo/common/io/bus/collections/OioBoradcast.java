package com.bellazo.common.io.bus.collections;

import com.bellazo.common.io.IOCallback;

import java.net.DatagramSocket;

/**
 * UDP broadcast bus: an OioUdpClient whose ephemeral socket may send to a broadcast address.
 */
public class OioBoradcast extends OioUdpClient {

    @Override
    public void open(IOCallback callback) {
        try {
            // Replies come back unicast to this ephemeral port.
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            onSuccess(callback);
        } catch (Exception e) {
            onFailure(callback, e);
        }
    }
}
