/*
 * Creates and holds one DAO each for DBTemplate and DBTemplateData, and registers them by entity
 * class. The constructor clones the DaoConfig given for each DAO class and sets up an identity
 * scope of the requested type on the clone.
 */
package com.welvavex.templatelibrary.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBTemplateDaoConfig;
    private final DaoConfig dBTemplateDataDaoConfig;

    private final DBTemplateDao dBTemplateDao;
    private final DBTemplateDataDao dBTemplateDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps identity-scope setup and clearing local to this session; the map must
        // hold an entry for each DAO class, or get returns null and clone throws.
        dBTemplateDaoConfig = daoConfigMap.get(DBTemplateDao.class).clone();
        dBTemplateDaoConfig.initIdentityScope(type);

        dBTemplateDataDaoConfig = daoConfigMap.get(DBTemplateDataDao.class).clone();
        dBTemplateDataDaoConfig.initIdentityScope(type);

        dBTemplateDao = new DBTemplateDao(dBTemplateDaoConfig, this);
        dBTemplateDataDao = new DBTemplateDataDao(dBTemplateDataDaoConfig, this);

        // Registration lets AbstractDaoSession's generic entity methods find the right DAO from
        // the entity class.
        registerDao(DBTemplate.class, dBTemplateDao);
        registerDao(DBTemplateData.class, dBTemplateDataDao);
    }
    
    /**
     * Empties both identity scopes, so later reads build fresh entity objects instead of returning
     * cached ones.
     */
    public void clear() {
        dBTemplateDaoConfig.clearIdentityScope();
        dBTemplateDataDaoConfig.clearIdentityScope();
    }

    public DBTemplateDao getDBTemplateDao() {
        return dBTemplateDao;
    }

    public DBTemplateDataDao getDBTemplateDataDao() {
        return dBTemplateDataDao;
    }

}
