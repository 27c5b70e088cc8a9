/*
 * Makes dispose also close the bus, with no callback to report the result.
 */
package com.bellazo.common.io.bus;

import com.bellazo.common.io.AbsComponent;

public abstract class AbsBus extends AbsComponent implements IBus {
    @Override
    public void dispose() {
        super.dispose();
        close(null);
    }
}
