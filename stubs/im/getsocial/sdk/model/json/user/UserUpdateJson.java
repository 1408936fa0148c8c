// Stand-in: the user update as JSON, with the avatar as base64.
package im.getsocial.sdk.model.json.user;

import im.getsocial.sdk.communities.UserUpdate;
import im.getsocial.sdk.json.serializer.Key;

public class UserUpdateJson extends UserUpdate {
    @Key("avatar")
    public String base64Avatar;
}
