// Stand-in.
package im.getsocial.sdk.notifications;

import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.json.serializer.Key;
import im.getsocial.sdk.media.MediaAttachment;

public class NotificationContent {
    @Key("text")
    public String text;
    @Key("title")
    public String title;
    @Key("action")
    public Action action;
    @Key("badge")
    public Badge badge;
    @Key("mediaAttachment")
    public MediaAttachment mediaAttachment;

    public static class Badge {
        @Key("increase")
        public Integer increase;
        @Key("value")
        public Integer value;

        public static Badge increaseBy(int increase) {
            Badge badge = new Badge();
            badge.increase = increase;
            return badge;
        }

        public static Badge setTo(int value) {
            Badge badge = new Badge();
            badge.value = value;
            return badge;
        }
    }
}
