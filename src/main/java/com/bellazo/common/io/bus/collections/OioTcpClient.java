/*
 * Blocking TCP client transport. init takes host and port, open connects and keeps the socket's
 * streams, and write sends and flushes the whole array. read returns whatever bytes the stream
 * delivers and throws at end of stream. close shuts the socket and both streams and resets all
 * three fields.
 */
package com.bellazo.common.io.bus.collections;

import com.bellazo.common.io.IOCallback;
import com.bellazo.common.io.bus.AbsBus;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class OioTcpClient extends AbsBus {
    protected String host;
    protected int port;

    protected Socket socket;
    protected InputStream in;
    protected OutputStream out;

    @Override
    public void init(Object... params) {
        // params must hold the host as a String at index 0 and the port as an Integer at index 1,
        // or the casts throw.
        host = (String) params[0];
        port = (Integer) params[1];
    }

    @Override
    public void open(IOCallback callback) {
        try {
            // The Socket constructor connects and blocks until the link is up or fails; a failure
            // goes to onFailure.
            socket = new Socket(host, port);
            in = socket.getInputStream();
            out = socket.getOutputStream();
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
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            onSuccess(callback);
        } catch (Exception e) {
            onSuccess(callback);
        } finally {
            socket = null;
            in = null;
            out = null;
        }
    }

    @Override
    public void write(byte[] data, IOCallback callback) throws Exception {
        // Called before a successful open, out is null and this throws; write errors are thrown
        // rather than passed to the callback.
        out.write(data);
        out.flush();
        onSuccess(callback);
    }

    @Override
    public int read(byte[] data) throws Exception {
        // One call may deliver part of a message or several messages. The end of the stream (the
        // kettle closed the link) throws, so the read thread closes the channel.
        int count = in.read(data);
        if (count < 0)
            throw new java.io.EOFException("closed by peer");
        return count;
    }
}
