/*
 * Blocking UDP multicast transport. init takes the group host and port, open binds a socket to
 * that port and joins the group, write sends each array as one datagram to the group, and read
 * blocks for the next datagram. close releases the socket and clears the address and the packet
 * fields.
 */
package com.bellazo.common.io.bus.collections;

import com.bellazo.common.io.IOCallback;
import com.bellazo.common.io.bus.AbsBus;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

public class OioMulticast extends AbsBus {
    protected String host;
    protected int port;

    protected InetSocketAddress address;
    protected MulticastSocket socket;
    protected DatagramPacket dpSend;
    protected DatagramPacket dpRecv;

    @Override
    public void init(Object... params) {
        // params must hold the host as a String at index 0 and the port as an Integer at index 1,
        // or these casts throw.
        host = (String) params[0];
        port = (Integer) params[1];
        address = new InetSocketAddress(host, port);
    }

    @Override
    public void open(IOCallback callback) {
        try {
            // Bound to the group's port, so datagrams sent to the group reach read.
            socket = new MulticastSocket(port);
            // In the Java API, true disables loopback, so this host's own datagrams are not meant
            // to come back to read.
            socket.setLoopbackMode(true);
            // joinGroup throws unless host resolves to a multicast address; the error then goes to
            // onFailure.
            socket.joinGroup(InetAddress.getByName(host));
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
        // Exceptions here, including a null socket before open, propagate to the caller instead of
        // reaching callback.onFailure.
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
            // Blocks until a datagram arrives; a datagram longer than data is truncated to
            // data.length.
            socket.receive(dpRecv);
            return dpRecv.getLength();
        } finally {
            dpRecv = null;
        }
    }
}
