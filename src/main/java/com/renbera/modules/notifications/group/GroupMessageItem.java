/*
 * Holds one push group's id, name, description and subscription flag, filled through setters.
 */
package com.renbera.modules.notifications.group;

/**
 * One push message group of api/push/groups/, and whether this device is subscribed to it.
 */
public class GroupMessageItem {
    private String groupID;
    private String groupName;
    private String groupDescription;
    /**
     * False until setSelected is called.
     */
    private boolean selected;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
