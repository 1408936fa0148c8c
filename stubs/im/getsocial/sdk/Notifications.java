// Stand-in for the SDK's notifications and the backend that keeps them.
package im.getsocial.sdk;

import static im.getsocial.sdk.Backend.*;

import im.getsocial.sdk.common.*;
import im.getsocial.sdk.communities.*;
import im.getsocial.sdk.notifications.*;

import java.util.*;
import java.util.function.BiConsumer;

public final class Notifications {
    private static final Map<String, List<Notification>> received = new HashMap<>();
    private static boolean pushEnabled = true;
    private static Callback<Notification> receivedListener;
    private static Callback<String> tokenListener;
    static BiConsumer<Notification, NotificationContext> clickedListener;

    private static List<Notification> of(User user) {
        return received.computeIfAbsent(user.id, id -> new ArrayList<>());
    }

    private static List<Notification> matching(User me, NotificationsQuery query) {
        List<Notification> found = new ArrayList<>(of(me));
        found.removeIf(notification -> query.statuses != null && !query.statuses.isEmpty() && !query.statuses.contains(notification.status));
        return found;
    }

    public static void get(PagingQuery<NotificationsQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(matching(me, query.query), query), success, failure);
    }

    public static void getCount(NotificationsQuery query, Callback<Integer> success, FailureCallback failure) {
        answer(me -> matching(me, query).size(), success, failure);
    }

    private static Notification notification(User user, String id) {
        return found(of(user).stream().filter(notification -> notification.id.equals(id)).findFirst().orElse(null), "Notification " + id);
    }

    public static void setStatus(String status, List<String> ids, Runnable done, FailureCallback failure) {
        act(me -> ids.forEach(id -> notification(me, id).status = status), done, failure);
    }

    public static void setPushNotificationsEnabled(boolean enabled, Runnable done, FailureCallback failure) {
        act(me -> pushEnabled = enabled, done, failure);
    }

    public static void arePushNotificationsEnabled(Callback<Boolean> success, FailureCallback failure) {
        answer(me -> pushEnabled, success, failure);
    }

    /**
     * Notifications are only kept in this process's map, and only the single received listener
     * fires, for the current user. The GetSocial SDK instead passes the send to its backend, which
     * delivers it.
     */
    public static void send(NotificationContent content, SendNotificationTarget target, Runnable done, FailureCallback failure) {
        act(me -> {
            for (CurrentUser recipient : users(target.users).values()) {
                of(recipient).add(0, new Notification(content));
                if (recipient == me && receivedListener != null) {
                    receivedListener.onSuccess(of(me).get(0));
                }
            }
        }, done, failure);
    }

    public static void registerDevice() {
        if (tokenListener != null) {
            tokenListener.onSuccess("push-" + GetSocial.Device.getIdentifier());
        }
    }

    static void clicked(String id, String action) {
        Notification notification = notification(GetSocial.getCurrentUser(), id);
        notification.status = "read";
        clickedListener.accept(notification, new NotificationContext(action));
    }

    public static void setOnNotificationReceivedListener(Callback<Notification> listener) {
        receivedListener = listener;
    }

    public static void setOnTokenReceivedListener(Callback<String> listener) {
        tokenListener = listener;
    }

    public static void setOnNotificationClickedListener(BiConsumer<Notification, NotificationContext> listener) {
        clickedListener = listener;
    }
}
