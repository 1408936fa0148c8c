// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.internal.unity.BitmapFactory;
import im.getsocial.sdk.model.json.user.UserUpdateJson;

public final class UserUpdateFactory {
    public static UserUpdate create(UserUpdateJson json) {
        json.avatar = json.base64Avatar == null ? null : BitmapFactory.decodeBase64(json.base64Avatar);
        return json;
    }
}
