/*
 * Base data-access class that wraps an ORMLite Dao for one entity type T with key type ID. The
 * constructor finds T from the subclass's generic declaration and fetches the matching Dao from
 * the helper, and every other method works through that Dao. Each operation catches its
 * exceptions, prints the stack trace and returns a fallback instead of throwing.
 */
package com.bellazo.common.dao;

import com.j256.ormlite.dao.Dao;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class AbsDao<T,ID> {

    protected Dao<T,ID> dao;

    @SuppressWarnings("unchecked")
    public AbsDao(AbsDbHelper helper){
        Class clazz = getDomainClass();
        try {
            this.dao = helper.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first type argument of the direct superclass: for a subclass declared as extends
     * AbsDao<User,Long> this returns User.class, so the subclass must extend AbsDao directly with
     * concrete arguments.
     */
    private Class<T> getDomainClass() {
        return (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Dao<T,ID> getDao() {
        return dao;
    }

    public long countOf(){
        // -1 is returned when the count query fails, which tells failure apart from an empty
        // table.
        long count = -1;
        try {
            count = dao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public void create(T t){
        // Null entities are ignored here and in createIfNotExists, delete and update.
        if(t != null){
            try {
                dao.create(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void createIfNotExists(T t){
        if(t != null){
            try {
                dao.createIfNotExists(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(T t){
        if(t != null){
            try {
                dao.delete(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void delete(Collection<T> t){
        if(t != null){
            try {
                dao.delete(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every row and deletes them as one collection; if loading fails, queryAll gives an
     * empty list and nothing is deleted.
     */
    public void deleteAll(){
        delete(queryAll());
    }

    public void update(T t){
        if(t != null){
            try {
                dao.update(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<T> queryAll(){
        List<T> list = null;
        try {
            list = dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<T>();
        }
        return list;
    }

    public T queryForId(ID id){
        T t = null;
        try {
            // Null is returned both when no row has this id and when the query fails.
            t = dao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public void batchCreate(final List<T> list){
        try {

            // All creates run inside one ORMLite batch task; an exception from any create stops
            // the loop, leaves the remaining items uncreated and is only printed.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (T t: list ) {
                        dao.create(t);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
