// Stand-in replacement for the chat SDK: a chat group (apps/<appId>/groups/<groupId>).
package org.ixnoto.android.core.chat_groups.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ChatGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private String name;
    private String owner;
    private String iconURL;
    /**
     * Member user id to 1.
     */
    private Map<String, Integer> members = new HashMap<>();
    private long createdOn;
    /**
     * "normal", "report" or "review".
     */
    private String type;

    public ChatGroup() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public Map<String, Integer> getMembers() {
        return members;
    }

    public void setMembers(Map<String, Integer> members) {
        this.members = members;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
