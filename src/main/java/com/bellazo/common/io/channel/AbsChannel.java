/*
 * Couples a byte transport with a message codec: subclasses supply both, init passes the same
 * arguments to each, and send encodes a message and writes it. open runs the blocking bus open on
 * a new thread. On success the connected flag is set, a read thread starts and watchers are told.
 * The read thread feeds each chunk of bytes to the protocol and hands every decoded message to the
 * watchers. On a read error it closes the channel, which clears the flag and reports the
 * disconnect.
 */
package com.bellazo.common.io.channel;

import com.bellazo.common.io.AbsComponent;
import com.bellazo.common.io.IOCallback;
import com.bellazo.common.io.LogHelper;
import com.bellazo.common.io.bus.IBus;
import com.bellazo.common.io.exception.InvalidConnectionException;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.protocol.IProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbsChannel extends AbsComponent implements IChannel {
    protected IBus bus;
    protected IProtocol protocol;
    protected Set<IChannelWatcher> watchers;
    protected boolean isConnected;
    protected ReadThread thRead;

    /**
     * Most bytes taken from the bus in one read call; a longer UDP datagram is cut to this size.
     */
    static final int Buffer_Size = 1024;

    public AbsChannel() {
        this.watchers = Collections.synchronizedSet(new HashSet<IChannelWatcher>());
        // These abstract factories run inside the superclass constructor, before subclass field
        // initialisers, so they must not depend on subclass fields.
        this.bus = createBus();
        this.protocol = createProtocol();
    }

    protected abstract IBus createBus();

    protected abstract IProtocol createProtocol();

    @Override
    public void init(Object... params) {
        super.init(params);
        bus.init(params);
        protocol.init(params);
    }

    @Override
    public void dispose() {
        super.dispose();
        // close runs first, so the read thread is told to stop and watchers hear of the disconnect
        // before the bus and protocol are disposed.
        close(null);
        bus.dispose();
        protocol.dispose();
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void open(final IOCallback callback) {
        // Already connected: report success at once without touching the bus.
        if (isConnected) {
            onSuccess(callback);
        } else {
            // The bus open can block, as a TCP connect does, so it runs on its own thread; both
            // callbacks therefore fire on that thread, not on the caller's.
            new Thread(){
            	public void run() {
            		AbsChannel.this.bus.open(new IOCallback() {
            			@Override
            			public void onSuccess() {
            				LogHelper.i(bus.getClass().getSimpleName(), "open");
            				// State changes before the caller's callback, so by then isConnected
            				// is true and the read thread has started.
            				AbsChannel.this.onConnectionChanged(true);
            				AbsChannel.this.onSuccess(callback);
            			}
            			
            			@Override
            			public void onFailure(Exception e) {
            				LogHelper.e(bus.getClass().getSimpleName(), e);
            				AbsChannel.this.onFailure(callback, e);
            			}
            		});
            	}
            }.start();
        }
    }

    @Override
    public void close(final IOCallback callback) {
        // Not connected: report success without touching the bus.
        if (!isConnected) {
            onSuccess(callback);
        } else {
            bus.close(new IOCallback() {
                @Override
                public void onSuccess() {
                    LogHelper.i(bus.getClass().getSimpleName(), "close");
                    // This clears isConnected, so once the closed socket makes the reader's read
                    // throw, the reader's own close(null) takes the not-connected branch and
                    // reports no second disconnect.
                    AbsChannel.this.onConnectionChanged(false);
                    AbsChannel.this.onSuccess(callback);
                }

                @Override
                public void onFailure(Exception e) {
                	LogHelper.w(bus.getClass().getSimpleName(), e);
                    AbsChannel.this.onFailure(callback, e);
                }
            });
        }
    }

    @Override
    public void send(final IMsg msg, final IOCallback callback) throws Exception {
        // A closed channel reports failure through the callback rather than throwing; encode and
        // write errors are thrown instead.
        if (!isConnected) {
            onFailure(callback, new InvalidConnectionException());
        } else {
            byte[] data = protocol.encode(msg);
            bus.write(data, new IOCallback() {
                @Override
                public void onSuccess() {
                    AbsChannel.this.onSuccess(callback);
                }

                @Override
                public void onFailure(Exception e) {
                	LogHelper.w(bus.getClass().getSimpleName(), e);
                    AbsChannel.this.onFailure(callback, e);
                }
            });
        }
    }

    @Override
    public void registWatcher(IChannelWatcher watcher) {
        watchers.add(watcher);
    }

    @Override
    public void unregistWatcher(IChannelWatcher watcher) {
        watchers.remove(watcher);
    }

    protected void onConnectionChanged(boolean isConnected) {
        // Only a real change acts, so a repeated close does not stop threads again or notify
        // twice.
        if (this.isConnected != isConnected) {
            this.isConnected = isConnected;

            if (isConnected) {
                startReadThread();
            } else {
                stopReadThread();
            }

            // Watchers are copied first so one may register or unregister during its own callback.
            List<IChannelWatcher> list = new ArrayList<IChannelWatcher>(watchers);
            for (IChannelWatcher watcher : list) {
                if (watcher != null) {
                    watcher.onConnectionChanged(this, isConnected);
                }
            }
            list.clear();
        }
    }

    protected void onMsgReceived(IMsg msg) {
        List<IChannelWatcher> list = new ArrayList<IChannelWatcher>(watchers);
        for (IChannelWatcher watcher : list) {
            if (watcher != null) {
                watcher.onMsgReceived(this, msg);
            }
        }
        list.clear();
    }

    private void startReadThread() {
        thRead = new ReadThread();
        thRead.setName("Channel ReadThread");
        thRead.start();
    }

    private void stopReadThread() {
        if (thRead != null) {
            // Interrupting does not wake a blocked socket read; the thread ends when the closed
            // bus makes read throw, or at its next loop check.
            thRead.interrupt();
            thRead = null;
        }
    }

    class ReadThread extends Thread {
        // Each reader has its own buffer, so a reader still finishing after a quick reopen does not
        // null the buffer of the next one.
        byte[] buffer;

        @Override
        public void run() {
            buffer = new byte[Buffer_Size];
            try {
                // Either a cleared connected flag or an interrupt ends the loop, but only after
                // the current read returns.
                while (isConnected && !isInterrupted()) {
                    int count = bus.read(buffer);
                    if (count > 0) {
                        // The copy holds exactly count bytes, so the protocol never sees leftover
                        // bytes from an earlier, longer read.
                        byte[] data = new byte[count];
                        System.arraycopy(buffer, 0, data, 0, count);
                        List<IMsg> msgs = protocol.decode(data);
                        // A null result means this chunk yields nothing to deliver.
                        if (msgs != null) {
                            for (IMsg msg : msgs) {
                                onMsgReceived(msg);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            	LogHelper.w(AbsChannel.this.getClass().getSimpleName(), e);
            	// On a live channel this closes the bus and tells watchers of the disconnect.
            	close(null);
            } finally {
            	buffer = null;
            }
        }
    }
}
