// Stand-in for the SDK's invites and referrals; shares go through GetSocial.Device.
package im.getsocial.sdk;

import static im.getsocial.sdk.Backend.*;

import im.getsocial.sdk.GetSocial.Device;
import im.getsocial.sdk.common.*;
import im.getsocial.sdk.communities.*;
import im.getsocial.sdk.invites.*;

import java.util.*;

public final class Invites {
    static final Map<String, ReferralData> links = new HashMap<>();
    static Callback<ReferralData> referralListener;
    private static final List<Referral> referrals = new ArrayList<>();

    private record Referral(User referrer, User referred, String eventName) {}

    public static void getAvailableChannels(Callback<List<String>> success, FailureCallback failure) {
        answer(me -> Device.shareChannels, success, failure);
    }

    /**
     * The invite is only recorded in Device.shared, or counts as cancelled when
     * Device.cancelShares is set, whereas the GetSocial SDK opens the chosen channel's app to
     * share it.
     */
    public static void send(InviteContent content, String channelId, Runnable done, Runnable cancel, FailureCallback failure) {
        answer(me -> {
            found(Device.shareChannels.contains(channelId) ? channelId : null, "Channel " + channelId);
            return !Device.cancelShares && Device.shared.add(invite(me, content));
        }, shared -> (shared ? done : cancel).run(), failure);
    }

    public static void create(InviteContent content, Callback<Invite> success, FailureCallback failure) {
        answer(me -> invite(me, content), success, failure);
    }

    private static Invite invite(User me, InviteContent content) {
        Invite invite = new Invite();
        invite.text = new LocalizableText(content.text);
        invite.link = link(me, content.linkParams);
        invite.image = content.linkParams == null ? null : content.linkParams.get("$image");
        return invite;
    }

    private static String link(User me, Map<String, Object> params) {
        String link = "https://invite.test/" + me.id + "/" + nextId();
        links.put(link, new ReferralData(me.id, params));
        return link;
    }

    public static void createLink(Map<String, Object> params, Callback<String> success, FailureCallback failure) {
        answer(me -> link(me, params), success, failure);
    }

    public static void setReferrer(UserId referrer, String eventName, Map<String, String> data, Runnable done, FailureCallback failure) {
        act(me -> referrals.add(new Referral(user(referrer), me, eventName)), done, failure);
    }

    private static List<User> referrals(User me, ReferralUsersQuery query, boolean referred) {
        List<User> found = new ArrayList<>();
        for (Referral referral : referrals) {
            if ((referred ? referral.referrer : referral.referred) == me && (query.eventName == null || query.eventName.equals(referral.eventName))) {
                found.add(referred ? referral.referred : referral.referrer);
            }
        }
        return found;
    }

    public static void getReferredUsers(PagingQuery<ReferralUsersQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(referrals(me, query.query, true), query), success, failure);
    }

    public static void getReferrerUsers(PagingQuery<ReferralUsersQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(referrals(me, query.query, false), query), success, failure);
    }

    public static void setReferralDataListener(Callback<ReferralData> listener) {
        referralListener = listener;
    }
}
