// Stand-in for the SDK; the admin tools mark announcements.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

import im.getsocial.sdk.media.MediaAttachment;
import java.util.List;

public class ActivityContent {
    @Key("text")
    public String text;
    @Key("attachments")
    public List<MediaAttachment> attachments;
    @Key("labels")
    public List<String> labels;
    @Key("pollOptions")
    public List<String> pollOptions;
    @Key("announcement")
    public boolean announcement;
}
