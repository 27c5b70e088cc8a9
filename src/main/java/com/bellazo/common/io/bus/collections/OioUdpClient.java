/*
 * Blocking unicast UDP transport. open makes a socket on a system-chosen local port, and write
 * sends each array as one datagram to the host and port given to init. read blocks for the next
 * datagram that reaches that local port from any sender. close drops the socket and resets the
 * address and the packet fields.
 */
package com.bellazo.common.io.bus.collections;

import com.bellazo.common.io.IOCallback;
import com.bellazo.common.io.bus.AbsBus;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class OioUdpClient extends AbsBus {
    protected String host;
    protected int port;

    protected InetSocketAddress address;
    protected DatagramSocket socket;
    protected DatagramPacket dpSend;
    protected DatagramPacket dpRecv;

    @Override
    public void init(Object... params) {
        // params must hold the host as a String at index 0 and the port as an Integer at index 1,
        // or the casts throw.
        host = (String) params[0];
        port = (Integer) params[1];
        address = new InetSocketAddress(host, port);
    }

    @Override
    public void open(IOCallback callback) {
        try {
            // No local port is given, so replies must be sent back to whatever port the system
            // picks here.
            socket = new DatagramSocket();
            onSuccess(callback);
        } catch (Exception e) {
            onFailure(callback, e);
        }
    }

    @Override
    public void close(IOCallback callback) {
        try {
            if (socket != null) {
                socket.close();
            }
            onSuccess(callback);
        } catch (Exception e) {
            onFailure(callback, e);
        } finally {
            socket = null;
            address = null;
            dpSend = null;
            dpRecv = null;
        }
    }

    @Override
    public void write(byte[] data, IOCallback callback) throws Exception {
        // Send errors, including a null socket before open, are thrown to the caller rather than
        // passed to callback.onFailure.
        try {
            dpSend = new DatagramPacket(data, data.length, address);
            socket.send(dpSend);
            onSuccess(callback);
        } finally {
            dpSend = null;
        }
    }

    @Override
    public int read(byte[] data) throws Exception {
        try {
            dpRecv = new DatagramPacket(data, data.length);
            // A datagram larger than data is cut to data.length, and the returned length counts
            // only the bytes kept.
            socket.receive(dpRecv);
            return dpRecv.getLength();
        } finally {
            dpRecv = null;
        }
    }
}
