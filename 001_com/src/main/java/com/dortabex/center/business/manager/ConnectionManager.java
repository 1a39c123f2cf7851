package com.dortabex.center.business.manager;

import com.dortabex.center.common.bean.CollectItemType;

import java.util.List;

/**
 * The collection page's list and pending-login flag over CollectManager.
 */
public class ConnectionManager {

    /**
     * Set when the collection page asked for a login; the page reloads once it is back.
     */
    public static boolean loginPending;

    private static final ConnectionManager instance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return instance;
    }

    public void setCollections(List<CollectItemType> items) {
        CollectManager.getInstance().replaceItems(items);
    }
}
