/*
 * Integer codes for message types, with checks that match a type by exact value; the codes are not
 * consecutive, so a range test cannot stand in for them.
 */
package app.ids.core.data.fields;

public class MessageTypes {
    public static final int SENT_TEXT = 1;
    public static final int SENT_IMAGE = 2;
    public static final int SENT_VIDEO = 5;
    public static final int SENT_FILE = 11;
    public static final int SENT_DELETED = 30;
    public static final int RECEIVED_DELETED = 31;

    //a message whose media was deleted
    public static boolean isDeleted(int type) {
        return type == SENT_DELETED || type == RECEIVED_DELETED;
    }

    /**
     * SENT_DELETED counts as sent; RECEIVED_DELETED does not.
     */
    public static boolean isSentType(int type) {
        return type == SENT_TEXT || type == SENT_IMAGE || type == SENT_VIDEO || type == SENT_FILE || type == SENT_DELETED;
    }
}
