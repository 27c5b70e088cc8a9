package com.bellazo.ikettle.device.part;

/**
 * <p/>
 * 由于IDevice涉及的接口较多，将IDevice的接口分为
 * IControlPart/IDisplayPart/INoticePart等接口，分别描述设备控制、状态查询、事件通告等职能
 */
public interface IPart {
}
