/*
 * Data access for WorkLog entities keyed by Long, adding nothing to BaseDao.
 */
package com.bellazo.ikettle.dao.collection;

import com.bellazo.ikettle.entity.WorkLog;

public class WorkLogDao extends BaseDao<WorkLog, Long> {
    
   
}
