/*
 * Identity a client gives to CloudChannel: the key used for registration and the GA list, and the
 * password for the PA list.
 */
package com.bellazo.ikettle.io.channel;

public interface ICloudClient {
    String getKey();
    String getPwd();
}
