/*
 * Channel of a device; None is the state before a channel is chosen and after a disconnect.
 */
package com.bellazo.common.device;

public enum ChannelType { Local, Cloud,None}
