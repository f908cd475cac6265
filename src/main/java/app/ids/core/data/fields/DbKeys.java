/*
 * String keys naming stored fields; each value is a field name in Message or Chat, so renaming one
 * of those fields needs its string changed here. Some names differ from their value, as ID and
 * FROM.
 */
package app.ids.core.data.fields;

//names of the model fields the local database queries select
public class DbKeys {
    public static final String CHAT_ID = "chatId";
    public static final String ID = "messageId";
    public static final String TIMESTAMP = "timestamp";
    public static final String LAST_TIMESTAMP = "lastMessageTimestamp";
    public static final String DIRECTION = "direction";
    public static final String TYPE = "type";
    public static final String STATUS = "messageStatus";
    public static final String IS_SENT = "isSent";
    public static final String FROM = "senderId";
    public static final String CONTENT = "content";
}
