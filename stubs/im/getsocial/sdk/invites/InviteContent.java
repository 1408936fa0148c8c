// Stand-in.
package im.getsocial.sdk.invites;

import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

public class InviteContent {
    @Key("text")
    public String text;
    @Key("linkParams")
    public Map<String, Object> linkParams;

    public Map<String, Object> getLinkParams() {
        return linkParams;
    }
}
