/*
 * Data access for Tips entities keyed by Long, adding nothing to BaseDao.
 */
package com.bellazo.ikettle.dao.collection;

import com.bellazo.ikettle.entity.Tips;

public class TipsDao extends BaseDao<Tips, Long>{

}
