// Stand-in for the SDK; the backend keeps each user as one of these.
package im.getsocial.sdk.communities;

import android.util.Base64;

import im.getsocial.sdk.*;
import im.getsocial.sdk.internal.image.BitmapEncoder;
import im.getsocial.sdk.json.serializer.Key;

public class CurrentUser extends ConflictUser {
    @Key("banInfo")
    public BanInfo banInfo;

    public void addIdentity(Identity identity, Runnable done, Callback<ConflictUser> conflict, FailureCallback failure) {
        Backend.answer(me -> {
            CurrentUser holder = Backend.holder(identity);
            if (holder == null) {
                identities.put(identity.providerId, identity.providerUserId);
            }
            return holder == this ? null : holder;
        }, conflictUser -> {
            if (conflictUser == null) {
                done.run();
            } else {
                conflict.onSuccess(conflictUser);
            }
        }, failure);
    }

    public void removeIdentity(String providerId, Runnable done, FailureCallback failure) {
        Backend.act(me -> Backend.found(identities.remove(providerId), "Identity " + providerId), done, failure);
    }

    public void updateDetails(UserUpdate update, Runnable done, FailureCallback failure) {
        Backend.act(me -> {
            displayName = update.displayName != null ? update.displayName : displayName;
            avatarUrl = update.avatarUrl != null ? update.avatarUrl : avatarUrl;
            if (update.avatar != null) {
                avatarUrl = "data:image/png;base64," + Base64.encodeToString(BitmapEncoder.encode(update.avatar), Base64.NO_WRAP);
            }
            if (update.publicProperties != null) {
                publicProperties.putAll(update.publicProperties);
            }
        }, done, failure);
    }

    public void refresh(Runnable done, FailureCallback failure) {
        Backend.act(me -> { }, done, failure);
    }

    public BanInfo getBanInfo() {
        return banInfo;
    }

    public boolean isBanned() {
        return banInfo != null;
    }
}
