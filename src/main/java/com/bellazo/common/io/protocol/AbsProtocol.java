package com.bellazo.common.io.protocol;

import com.bellazo.common.io.AbsComponent;

/**
 * AbsProtocol 优化的协议
 * 
 *
 */
public abstract class AbsProtocol extends AbsComponent implements IProtocol {

}
