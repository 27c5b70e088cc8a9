/*
 * Transport contract: open and close report through callbacks, while write and read may throw;
 * read returns a byte count placed in data.
 */
package com.bellazo.common.io.bus;

import com.bellazo.common.io.IOCallback;
import com.bellazo.common.io.IOComponent;

public interface IBus extends IOComponent {
    void open(IOCallback callback);
    void close(IOCallback callback);
    void write(byte[] data, IOCallback callback) throws Exception;
    int read(byte[] data) throws Exception;
}
