package app.ids.core.events;

//posted when the signed-in user is added to or removed from a group
public class GroupEvent {
    private final String groupId;
    private final boolean isActive;

    public GroupEvent(String groupId, boolean isActive) {
        this.groupId = groupId;
        this.isActive = isActive;
    }

    /**
     * This is the group id exactly as the constructor was given it. Nothing here checks it for
     * null.
     */
    public String getGroupId() {
        return groupId;
    }

    public boolean isActive() {
        return isActive;
    }
}
