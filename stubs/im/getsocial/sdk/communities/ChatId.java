// Stand-in for the SDK: a chat by id, or the one with a user.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class ChatId {
    @Key("id")
    public String id;
    @Key("userId")
    public UserId userId;
}
