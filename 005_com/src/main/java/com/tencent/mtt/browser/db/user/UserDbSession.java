/*
 * Builds the three DAOs of the user database over one shared SQLiteDatabase, each from a DaoConfig
 * that pairs its table name with its property list. Two DAOs supply their own list through
 * getAllProperties, while the fast-link list is assembled here by fastLinkProperties. Each DAO is
 * also handed this session, so all three are created together in the constructor and stay fixed
 * afterwards.
 */
package com.tencent.mtt.browser.db.user;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.internal.DaoConfig;

/**
 * The DAOs of the user database (default_user.db).
 */
public class UserDbSession {
    public final BookmarkActionBeanDao bookmarkActionBeanDao;
    public final ItnlFaskLinkBeanDao itnlFaskLinkBeanDao;
    public final NovelBookOpResBeanDao novelBookOpResBeanDao;

    public UserDbSession(SQLiteDatabase db) {
        bookmarkActionBeanDao = new BookmarkActionBeanDao(new DaoConfig(db, BookmarkActionBeanDao.TABLENAME,
                BookmarkActionBeanDao.getAllProperties()), this);
        itnlFaskLinkBeanDao = new ItnlFaskLinkBeanDao(new DaoConfig(db, ItnlFaskLinkBeanDao.TABLENAME,
                fastLinkProperties()), this);
        novelBookOpResBeanDao = new NovelBookOpResBeanDao(new DaoConfig(db, NovelBookOpResBeanDao.TABLENAME,
                NovelBookOpResBeanDao.getAllProperties()), this);
    }

    /**
     * Array index order is the property order handed to DaoConfig, ID first and IS_DELETE last,
     * thirteen slots in all. Adding a property means growing the array and filling the new index,
     * or a null slot is passed on.
     */
    private static Property[] fastLinkProperties() {
        Property[] p = new Property[13];
        p[0] = ItnlFaskLinkBeanDao.Properties.ID;
        p[1] = ItnlFaskLinkBeanDao.Properties.TITLE;
        p[2] = ItnlFaskLinkBeanDao.Properties.URL;
        p[3] = ItnlFaskLinkBeanDao.Properties.POSITION;
        p[4] = ItnlFaskLinkBeanDao.Properties.ISFILEDER;
        p[5] = ItnlFaskLinkBeanDao.Properties.PIC_NAME;
        p[6] = ItnlFaskLinkBeanDao.Properties.DEFAULT;
        p[7] = ItnlFaskLinkBeanDao.Properties.LOCAL_TYPE;
        p[8] = ItnlFaskLinkBeanDao.Properties.APP_ID;
        p[9] = ItnlFaskLinkBeanDao.Properties.EXTNED_TEXT1;
        p[10] = ItnlFaskLinkBeanDao.Properties.EXTNED_TEXT;
        p[11] = ItnlFaskLinkBeanDao.Properties.LOCALE;
        p[12] = ItnlFaskLinkBeanDao.Properties.IS_DELETE;
        return p;
    }
}
