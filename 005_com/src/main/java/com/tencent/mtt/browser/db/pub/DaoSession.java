/*
 * Builds one DAO per table, for history and for InfoTable, over the same database. Each DAO gets a
 * DaoConfig holding its table name and properties, and the session passes itself to each one.
 */
package com.tencent.mtt.browser.db.pub;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.internal.DaoConfig;

/**
 * The DAOs of the main database.
 */
public class DaoSession {
    public final HistoryBeanDao historyBeanDao;
    public final InfoTabBeanDao infoTabBeanDao;

    public DaoSession(SQLiteDatabase db) {
        historyBeanDao = new HistoryBeanDao(new DaoConfig(db, HistoryBeanDao.TABLENAME,
                HistoryBeanDao.getAllProperties()), this);
        infoTabBeanDao = new InfoTabBeanDao(new DaoConfig(db, InfoTabBeanDao.TABLENAME,
                InfoTabBeanDao.getAllProperties()), this);
    }
}
