/*
 * KetChannel with nothing added: same TCP bus, framing and logging.
 */
package com.bellazo.ikettle.io.channel;

public class LocalChannel extends KetChannel {
}
