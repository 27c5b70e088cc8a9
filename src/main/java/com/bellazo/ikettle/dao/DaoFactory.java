/*
 * A lazily created singleton that hands out data-access objects. getDao asks DbHelper for a
 * generic ORMLite Dao with Long ids for any entity class. Each typed getter creates its collection
 * DAO on the first call and returns the same instance after that. Only getInstance is
 * synchronized.
 */
package com.bellazo.ikettle.dao;

import com.j256.ormlite.dao.Dao;
import com.bellazo.ikettle.dao.collection.DeviceDao;
import com.bellazo.ikettle.dao.collection.TipsDao;
import com.bellazo.ikettle.dao.collection.WorkLogDao;
import com.bellazo.ikettle.dao.collection.WorkModeDao;

public class DaoFactory {
    private static DaoFactory instance;

    public static synchronized DaoFactory getInstance(){
        if ( null == instance ){
            instance = new DaoFactory();
        }
        return instance;
    }

    private DaoFactory(){}


    private DeviceDao deviceDao;

    /**
     * If DbHelper cannot build the Dao, the stack trace is printed and null is returned instead of
     * an exception being thrown. Callers must check for null.
     */
    public <T> Dao<T, Long> getDao(Class<T> clazz) {

        Dao<T,Long> dao = null;
        try {
            dao = DbHelper.getInstance().getDao(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dao;
    }

    /**
     * This is built on the first call and reused on later calls. The other typed getters follow
     * the same pattern.
     */
    public DeviceDao getDeviceDao() {
        if(deviceDao==null){
            deviceDao=new DeviceDao();
        }
        return deviceDao;
    }

    private WorkModeDao workModeDao;

    public WorkModeDao getWorkModeDao() {
        if(workModeDao==null){
            workModeDao=new WorkModeDao();
        }
        return workModeDao;
    }

    private WorkLogDao workLogDao;

    public WorkLogDao getWorkLogDao() {
        if(workLogDao==null){
            workLogDao=new WorkLogDao();
        }
        return workLogDao;
    }

    private TipsDao tipsDao;

    public TipsDao getTipsDao() {
        if(tipsDao==null){
            tipsDao=new TipsDao();
        }
        return tipsDao;
    }

}
