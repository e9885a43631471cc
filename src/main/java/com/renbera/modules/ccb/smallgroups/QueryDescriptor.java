package com.renbera.modules.ccb.smallgroups;

import com.renbera.modules.ccb.model.smallgroups.SmallGroup;
import com.renbera.modules.ccb.service.CCBLoader;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The choices of a group search: the chosen item of each search list (where, day, time, type),
 * under the request type of that list. A list without a choice has no entry.
 */
public class QueryDescriptor implements Serializable {

    /**
     * Serializable together with SmallGroup, so the descriptor can travel in the loader's Bundle
     * through putSerializable.
     */
    public HashMap<CCBLoader.RequestType, SmallGroup> map = new HashMap<CCBLoader.RequestType, SmallGroup>();
}
