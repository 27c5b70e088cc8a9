/*
 * Data access for Device entities keyed by Long, adding nothing to BaseDao.
 */
package com.bellazo.ikettle.dao.collection;

import com.bellazo.ikettle.entity.Device;

public class DeviceDao extends BaseDao<Device, Long> {
    
}
