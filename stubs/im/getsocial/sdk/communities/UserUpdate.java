// Stand-in.
package im.getsocial.sdk.communities;

import android.graphics.Bitmap;

import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

public class UserUpdate {
    @Key("displayName")
    public String displayName;
    @Key("avatarUrl")
    public String avatarUrl;
    @Key("publicProperties")
    public Map<String, String> publicProperties;
    public Bitmap avatar;
}
