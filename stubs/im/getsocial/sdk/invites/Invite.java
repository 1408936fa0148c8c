// Stand-in.
package im.getsocial.sdk.invites;

import im.getsocial.sdk.json.serializer.Key;

public class Invite {
    @Key("text")
    public LocalizableText text;
    @Key("link")
    public String link;
    @Key("image")
    public Object image;
}
