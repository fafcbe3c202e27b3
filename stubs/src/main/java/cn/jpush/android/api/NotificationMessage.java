// Stands in for the JPush SDK (cn.jpush.android), which no registry serves: a notification
// pushed to the app.
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    /** The notification's extras as a JSON object string. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationId=" + notificationId
                + ", notificationTitle='" + notificationTitle + "', notificationContent='" + notificationContent
                + "', notificationExtras='" + notificationExtras + "'}";
    }
}
