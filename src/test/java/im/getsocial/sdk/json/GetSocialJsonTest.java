/*
 * Drives the bridge area by area (session, current user, analytics, communities, invites, promo
 * codes, notifications and actions) by sending method names with JSON text and checking the JSON
 * that comes back. Small helpers wrap the three call styles: sync for direct answers, ok for
 * asynchronous calls that must succeed and error for ones that must fail with a code. login puts a
 * test into a known signed-in state. Several tests set static Device fields before the start-event
 * call to stage opened links, tapped notifications or cancelled shares.
 */
package im.getsocial.sdk.json;

import static im.getsocial.sdk.GetSocialError.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.util.Base64;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.GetSocial.Device;
import im.getsocial.sdk.GetSocialError;
import im.getsocial.sdk.communities.*;
import im.getsocial.sdk.internal.image.BitmapEncoder;
import im.getsocial.sdk.promocodes.PromoCodeContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Plays the engine's side through GetSocialJson's public methods; JSON text is written with ' for ".
@RunWith(RobolectricTestRunner.class)
public class GetSocialJsonTest {
    private static String json(String text) {
        // Null stays null so sync can send no argument; every ' is swapped, so test JSON cannot
        // contain a literal single quote.
        return text == null ? null : text.replace('\'', '"');
    }

    private static String sync(String method, String json) {
        return GetSocialJson.callSync(method, json(json));
    }

    private static String ok(String method, String json) {
        List<String> results = new ArrayList<>();
        GetSocialJson.callAsync(method, json(json), results::add, error -> fail(method + " failed: " + error));
        // Checked right after callAsync returns, so the result must have been delivered
        // synchronously and exactly once; the method name labels the assertion message.
        assertEquals(method, 1, results.size());
        return results.get(0);
    }

    private static JSONObject object(String method, String json) throws JSONException {
        return new JSONObject(ok(method, json));
    }

    private static JSONArray entries(String method, String json) throws JSONException {
        // Paged answers hold their items under entries, and this returns only that array.
        return object(method, json).getJSONArray("entries");
    }

    private static int error(String method, String json) throws JSONException {
        List<String> errors = new ArrayList<>();
        GetSocialJson.callAsync(method, json(json), result -> fail(method + " gave " + result), errors::add);
        // A success fails the test and errors.get(0) throws when no error arrived, so the failure
        // must come synchronously with an integer code.
        return new JSONObject(errors.get(0)).getInt("code");
    }

    /**
     * The returned list fills as events arrive, so tests read it after the call that triggers
     * them.
     */
    private static List<String> listen(String listener) {
        List<String> heard = new ArrayList<>();
        GetSocialJson.registerListener(listener, heard::add);
        return heard;
    }

    private static JSONObject me() throws JSONException {
        // Parsed afresh on each call, so it reflects updates made since the last read.
        return new JSONObject(sync("GetSocial.getCurrentUser", null));
    }

    /**
     * ids("a", "b") gives {'ids':['a','b']}.
     */
    private static String ids(String... ids) {
        return "{'ids':['" + String.join("','", ids) + "']}";
    }

    private static String png() {
        // The bytes are Base64 without line breaks; tests compare returned images with a second
        // png() call, so the same bitmap must encode to the same text.
        return Base64.encodeToString(BitmapEncoder.encode(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)), Base64.NO_WRAP);
    }

    // inits, and switches to the user of that name, made at the first login; gives the user's id
    private static String login(String name) throws JSONException {
        // Init runs again on every login, so any test may start with login whatever state earlier
        // tests left.
        sync("GetSocial.init", "test-app");
        ok("GetSocial.switchUser", "{'providerId':'test','providerUserId':'" + name + "'}");
        // Each login rewrites the display name, which users() later reads back.
        ok("CurrentUser.updateDetails", "{'displayName':'" + name + "'}");
        return me().getString("id");
    }

    @Test
    public void json() throws Exception {
        // Roles travel as numbers here: permission 1 parses to Role.ADMIN and is written back as
        // 1, not as the enum name.
        GroupContent group = GetSocialJson.parse(json("{'permissions':{'POST':1}}"), GroupContent.class);
        assertEquals(Role.ADMIN, group.permissions.get(CommunitiesAction.POST));
        assertEquals(json("{'POST':1}"), GetSocialJson.toJson(group.permissions));
        PostActivityTarget target = GetSocialJson.parse(json("{'type':2,'id':'g'}"), PostActivityTarget.class);
        // toSortedJson orders keys (a before t, id before type) and writes the newline as the
        // escape \n.
        assertEquals(json("{'a':['\\n'],'t':{'id':'g','type':2}}"), GetSocialJson.toSortedJson(java.util.Map.of("t", target, "a", List.of("\n"))));
        // The code set below is a backslash then a quote, both expected escaped; startDate returns
        // as the same seconds while endDate 0 is expected to drop out, unlike maxClaimCount 0.
        PromoCodeContent promo = GetSocialJson.parse(json("{'startDate':1700000000,'endDate':0}"), PromoCodeContent.class);
        promo.code = "\\\"";
        assertEquals(json("{'code':'\\\\\\'','maxClaimCount':0,'startDate':1700000000}"), GetSocialJson.toSortedJson(promo));
    }

    @Test
    public void errors() throws Exception {
        login("Failing");
        // Unparseable input and an unknown method both fail with UNKNOWN through the error
        // callback; a missing activity gives NOT_FOUND.
        assertEquals(UNKNOWN, error("Communities.getActivities", "not json"));
        assertEquals(UNKNOWN, error("Communities.noSuchMethod", "{}"));
        assertEquals(NOT_FOUND, error("Communities.getActivity", "none"));
        // Called synchronously, an unknown method answers null instead of failing.
        assertNull(sync("Communities.noSuchMethod", "{}"));
        List<Object> sent = new ArrayList<>();
        // notifyError hands the callback the error as JSON text holding code and message.
        GetSocialJson.notifyError(sent::add, new GetSocialError(3, "bad"));
        assertEquals(json("[{'code':3,'message':'bad'}]"), sent.toString());
    }

    @Test
    public void init() throws Exception {
        // After this call the SDK counts as uninitialized, so both a Communities call and a
        // CurrentUser call must fail with NOT_INITIALIZED.
        ok("GetSocial.resetUserWithoutInit", "");
        assertEquals(NOT_INITIALIZED, error("Communities.getTopic", "t"));
        assertEquals(NOT_INITIALIZED, error("CurrentUser.refresh", ""));
        // The listener is registered before init, and one event is expected once init has answered
        // null.
        List<String> initialized = listen("GetSocial.addOnInitializedListener");
        assertNull(sync("GetSocial.init", "test-app"));
        assertEquals("true 1", sync("GetSocial.isInitialized", null) + " " + initialized.size());
    }

    @Test
    public void session() throws Exception {
        List<String> changes = new ArrayList<>();
        // registerListener returns a handle, which the removal call below takes to unregister.
        String listener = GetSocialJson.registerListener("GetSocial.addOnCurrentUserChangedListener", changes::add);
        ok("GetSocial.initWithIdentity", "{'providerId':'test','providerUserId':'Ada'}");
        String ada = me().getString("id");
        ok("GetSocial.switchUser", "{'providerId':'test','providerUserId':'Ben'}");
        assertNotEquals(ada, me().getString("id"));
        ok("GetSocial.switchUser", "{'providerId':'test','providerUserId':'Ada'}");
        ok("GetSocial.resetUser", "");
        // Each user change adds one event: initWithIdentity, the switch away, the switch back and
        // the reset give events 0 to 3, so event 2 carries the first user's id and event 3 equals
        // the user after reset.
        assertEquals(me().toString() + ada, changes.get(3) + new JSONObject(changes.get(2)).get("id"));
        sync("GetSocial.removeOnCurrentUserChangedListener", listener);
        ok("GetSocial.resetUser", "");
        // The second reset comes after removal and adds nothing, leaving four events.
        assertEquals(4, changes.size());
    }

    @Test
    public void currentUser() throws Exception {
        String holder = login("Holder");
        login("Carol");
        // Adding an identity owned by another user answers that user's JSON instead of linking it;
        // a free identity answers null.
        assertEquals(holder, object("CurrentUser.addIdentity", "{'providerId':'test','providerUserId':'Holder'}").get("id"));
        assertNull(ok("CurrentUser.addIdentity", "{'providerId':'game','providerUserId':'carol'}"));
        // Removing the test provider leaves only the game identity, which the identities check
        // below expects.
        ok("CurrentUser.removeIdentity", "test");
        ok("CurrentUser.updateDetails", "{'displayName':'Caz','avatarUrl':'a.png','publicProperties':{'level':'3'}}");
        ok("CurrentUser.refresh", "");
        assertEquals("Caz a.png {\"game\":\"carol\"} 3", me().get("displayName") + " " + me().get("avatarUrl") + " "
                + me().get("identities") + " " + me().getJSONObject("publicProperties").get("level"));
        // An avatar sent as Base64 PNG is expected back as a data URL of the same text.
        ok("CurrentUser.updateDetails", "{'avatar':'" + png() + "'}");
        assertEquals("data:image/png;base64," + png(), me().get("avatarUrl"));
        // Setting banInfo straight on the current user object, outside the bridge, is enough for
        // isBanned to answer true and getBanInfo an empty object.
        GetSocial.getCurrentUser().banInfo = new BanInfo();
        assertEquals("true {}", sync("CurrentUser.isBanned", null) + " " + sync("CurrentUser.getBanInfo", null));
    }

    @Test
    public void deviceAndLanguage() throws Exception {
        // Expects no test device, setLanguage true for de and false for the unknown xx, and the
        // language still de after the refused change.
        assertEquals("false true false de", sync("GetSocial.isTestDevice", null) + " " + sync("GetSocial.setLanguage", "de") + " "
                + sync("GetSocial.setLanguage", "xx") + " " + sync("GetSocial.getLanguage", null));
    }

    @Test
    public void analytics() throws Exception {
        login("Buyer");
        // Purchase and custom events answer true synchronously; a custom event without eventName
        // is refused with false.
        assertEquals("true true false", sync("Analytics.trackPurchase", "{'productId':'gems'}") + " "
                + sync("Analytics.trackCustomEvent", "{'eventName':'won','eventData':{}}") + " " + sync("Analytics.trackCustomEvent", "{}"));
    }

    /**
     * Posts content to a target and returns the new activity's id, failing the test through ok if
     * the post fails.
     */
    private static String post(String target, String content) throws Exception {
        return object("Communities.postActivity", "{'target':" + target + ",'content':" + content + "}").getString("id");
    }

    @Test
    public void feeds() throws Exception {
        // The feed target is type 1 with the poster's own user id; type 2 with an unknown id must
        // give NOT_FOUND.
        String feed = "{'type':1,'id':'" + login("Poster") + "'}";
        assertEquals(NOT_FOUND, error("Communities.postActivity", "{'target':{'type':2,'id':'none'},'content':{}}"));
        String first = post(feed, "{'text':'one'}");
        post(feed, "{'text':'two'}");
        // With two posts, limit 1 and cursor '1', the expected page holds the first post and its
        // next is empty, so it is the last page.
        JSONObject page = object("Communities.getActivities", "{'query':" + feed + ",'limit':1,'next':'1'}");
        assertEquals(first + "|", page.getJSONArray("entries").getJSONObject(0).get("id") + "|" + page.get("next"));
        // updateActivity takes the activity id as its target and replaces the content, as the
        // getActivity check confirms.
        ok("Communities.updateActivity", "{'target':'" + first + "','content':{'text':'one!'}}");
        assertEquals("one!", object("Communities.getActivity", first).getJSONObject("content").get("text"));
        // After removal the same lookup must fail with NOT_FOUND.
        ok("Communities.removeActivities", "{'ids':['" + first + "']}");
        assertEquals(NOT_FOUND, error("Communities.getActivity", first));
    }

    @Test
    public void searchAnnouncementsReportsAndMedia() throws Exception {
        login("Admin");
        // Posts to a type-4 target, which takes no id here.
        String news = post("{'type':4}", "{'text':'Big news','announcement':true}");
        post("{'type':4}", "{'text':'big deal'}");
        // The announcement is expected first in the announcements array.
        assertTrue(ok("Communities.getAnnouncements", "{'type':4}").startsWith(json("[{'id':'" + news + "'")));
        // Search ignores case: BIG matches both Big news and big deal.
        assertEquals(2, entries("Communities.search", "{'query':{'text':'BIG'}}").length());
        ok("Communities.reportActivity", "{'activityId':'" + news + "','reason':'SPAM','explanation':'ads'}");
        String id = post("{'type':4}", "{'attachments':[{'image':'aW1n','imageUrl':'http://i'},{'videoUrl':'http://v'}]}");
        // The image attachment comes back as Base64 ending in a newline with its imageUrl dropped,
        // and the JSON writer escapes the slashes in the video URL.
        assertEquals(json("[{'image':'aW1n\\n'},{'videoUrl':'http:\\/\\/v'}]"),
                object("Communities.getActivity", id).getJSONObject("content").get("attachments").toString());
    }

    @Test
    public void reactionsAndBookmarks() throws Exception {
        login("Reader");
        String id = post("{'type':4}", "{}");
        // on is an open JSON prefix; each call closes it with a reaction and }, and bookmark calls
        // pass an empty reaction.
        String on = "{'activityId':'" + id + "','reaction':";
        ok("Communities.addReaction", on + "'like'}");
        ok("Communities.addReaction", on + "'wow'}");
        ok("Communities.bookmark", on + "''}");
        login("Other reader");
        ok("Communities.setReaction", on + "'like'}");
        ok("Communities.bookmark", on + "''}");
        ok("Communities.removeBookmark", on + "''}");
        // Three reactions by two users give two entries.
        assertEquals(2, entries("Communities.getReactions", "{'query':" + on + "''}}").length());
        ok("Communities.removeReaction", on + "'like'}");
        JSONObject activity = object("Communities.getActivity", id);
        // The first reader holds like and wow, the second set like and then removed it, so counts
        // end at like 1 and wow 1, and the second reader's bookmark is gone.
        assertEquals(json("{'like':1,'wow':1} false"), activity.get("reactionsCount") + " " + activity.get("bookmarked"));
    }

    @Test
    public void polls() throws Exception {
        login("Voter");
        // Creates a poll with options a and b and keeps an open prefix that each vote call closes
        // with its option list.
        String on = "{'activityId':'" + post("{'type':4}", "{'pollOptions':['a','b']}") + "','pollOptionIds':";
        ok("Communities.addVotes", on + "['a','b']}");
        ok("Communities.removeVotes", on + "['b']}");
        login("Other voter");
        ok("Communities.setVotes", on + "['a']}");
        // Voting for an option the poll lacks fails with ILLEGAL_ARGUMENT.
        assertEquals(ILLEGAL_ARGUMENT, error("Communities.addVotes", on + "['c']}"));
        // The first voter keeps a after removing b and the second sets a, so a has two voters and
        // b none.
        assertEquals(2, entries("Communities.getVotes", "{'query':" + on + "[],'pollOptionId':'a'}}").length());
        assertEquals(0, entries("Communities.getVotes", "{'query':" + on + "[],'pollOptionId':'b'}}").length());
    }

    @Test
    public void tagsAndLabels() throws Exception {
        login("Tagger");
        post("{'type':4}", "{'text':'#yarn #wool','labels':['craft']}");
        post("{'type':4}", "{'text':'#yarn','labels':['craft','other']}");
        // Tags come from # words in the text: yarn appears in both posts and wool in one; YA
        // matches yarn regardless of case, and the count for woo is 1.
        assertEquals(json("[{'name':'yarn','activitiesCount':2}] 1"), entries("Communities.getTags", "{'query':{'searchTerm':'YA'}}") + " "
                + ok("Communities.getTagsCount", "{'searchTerm':'woo'}"));
        // craft is on both posts, and with no search term the two distinct labels give a count of
        // 2.
        assertEquals(json("[{'name':'craft','activitiesCount':2}] 2"), entries("Communities.getLabels", "{'query':{'searchTerm':'craft'}}") + " "
                + ok("Communities.getLabelsCount", "{}"));
    }

    @Test
    public void topics() throws Exception {
        login("Topical");
        // The topic is unknown until something is posted to it, then found by id and by search.
        assertEquals(NOT_FOUND, error("Communities.getTopic", "cats"));
        post("{'type':0,'id':'cats'}", "{}");
        assertEquals(json("{'id':'cats'} [{'id':'cats'}] 1"), ok("Communities.getTopic", "cats") + " "
                + entries("Communities.getTopics", "{'query':{'searchTerm':'cat'}}") + " " + ok("Communities.getTopicsCount", "{'searchTerm':'cat'}"));
    }

    @Test
    public void users() throws Exception {
        String zed = login("Zed");
        assertEquals(zed + " 1", entries("Communities.getUsers", "{'query':{'searchTerm':'zed'}}").getJSONObject(0).get("id") + " "
                + ok("Communities.getUsersCount", "{'searchTerm':'zed'}"));
        // The answer is keyed by the provider user id, not by the internal id.
        assertEquals(zed, object("Communities.getUsersByIds", "{'ids':['Zed'],'providerId':'test'}").getJSONObject("Zed").get("id"));
        assertEquals("Zed", object("Communities.getUserById", "{'id':'" + zed + "'}").get("displayName"));
        // An unknown internal id fails with NOT_FOUND.
        assertEquals(NOT_FOUND, error("Communities.getUserById", "{'id':'none'}"));
    }

    @Test
    public void friends() throws Exception {
        String bea = login("Bea");
        String cid = login("Cid");
        String dan = login("Dan");
        // As dan: adding bea and cid answers 2, then removing cid answers 1.
        assertEquals("2 1", ok("Communities.addFriends", ids(bea, cid)) + " " + ok("Communities.removeFriends", ids(cid)));
        login("Cid");
        // As cid: setFriends with dan answers 1, and bea, dan's friend but not cid's, is expected
        // as the first suggestion.
        assertEquals("1 " + bea, ok("Communities.setFriends", ids(dan)) + " " + entries("Communities.getSuggestedFriends", "{}").getJSONObject(0).get("id"));
        // The map is keyed by each queried id with its friendship state for the current user.
        assertEquals(json("{'" + dan + "':true,'" + bea + "':false} true"), ok("Communities.areFriends", ids(dan, bea)) + " "
                + ok("Communities.isFriend", "{'id':'" + dan + "'}"));
        String ofDan = "{'userId':{'id':'" + dan + "'}}";
        // cid's setFriends made cid and dan friends again, so dan has bea and cid, giving 2 in
        // list and count.
        assertEquals("2 2", entries("Communities.getFriends", "{'query':" + ofDan + "}").length() + " " + ok("Communities.getFriendsCount", ofDan));
    }

    @Test
    public void follows() throws Exception {
        String eve = login("Eve");
        post("{'type':0,'id':'knitting'}", "{}");
        String fay = login("Fay");
        String users = "{'type':1,'ids':['" + eve + "']}";
        // Following one user and one topic each answers 1.
        assertEquals("1 1", ok("Communities.follow", users) + " " + ok("Communities.follow", "{'type':0,'ids':['knitting']}"));
        // Maps each queried user id to whether the given user follows it.
        assertEquals(json("{'" + eve + "':true}"), ok("Communities.isFollowing", "{'userId':{'id':'" + fay + "'},'query':" + users + "}"));
        assertEquals(fay, entries("Communities.getFollowers", "{'query':{'type':1,'id':'" + eve + "'}}").getJSONObject(0).get("id"));
        // Unfollowing answers 0 and leaves eve with no followers.
        assertEquals("0 0", ok("Communities.unfollow", users) + " " + ok("Communities.getFollowersCount", "{'type':1,'id':'" + eve + "'}"));
    }

    @Test
    public void blocking() throws Exception {
        String gus = login("Gus");
        login("Hal");
        ok("Communities.blockUsers", ids(gus));
        // The blocked user is expected first in the list, and unblocking leaves it empty.
        assertEquals(gus, entries("Communities.getBlockedUsers", "{}").getJSONObject(0).get("id"));
        ok("Communities.unblockUsers", ids(gus));
        assertEquals(0, entries("Communities.getBlockedUsers", "{}").length());
    }

    @Test
    public void groups() throws Exception {
        String ivy = login("Ivy");
        login("Jon");
        ok("Communities.createGroup", "{'id':'yarn','title':'Yarn','permissions':{'POST':2}}");
        ok("Communities.updateGroup", "{'groupId':'yarn','content':{'title':'Yarn club'}}");
        // The expected answer holds just the id and the updated title.
        assertEquals(json("{'id':'yarn','title':'Yarn club'}"), ok("Communities.getGroup", "yarn"));
        post("{'type':2,'id':'yarn'}", "{}");
        // An open prefix naming ivy, closed differently by each member call.
        String members = "{'groupId':'yarn','userIdList':" + ids(ivy);
        ok("Communities.addGroupMembers", members + ",'role':1,'status':0}");
        // Added with status 0, ivy does not yet count as a member.
        assertEquals(json("{'" + ivy + "':false}"), ok("Communities.areGroupMembers", members + "}"));
        ok("Communities.updateGroupMembers", members + ",'status':2}");
        JSONArray list = entries("Communities.getGroupMembers", "{'query':{'groupId':'yarn'}}");
        // The second entry has the role 1 given to ivy and, after the status update, status
        // MEMBER: statuses come back as names while roles stay numbers.
        assertEquals("0 1 MEMBER", list.getJSONObject(0).get("role") + " " + list.getJSONObject(1).get("role") + " " + list.getJSONObject(1).get("status"));
        ok("Communities.removeGroupMembers", members + "}");
        // The search yarn c finds the group by its new title, once in the list and once in the
        // count.
        assertEquals("1 1", entries("Communities.getGroups", "{'query':{'searchTerm':'yarn c'}}").length() + " " + ok("Communities.getGroupsCount", "{'searchTerm':'yarn c'}"));
        ok("Communities.removeGroups", "['yarn']");
        assertEquals(NOT_FOUND, error("Communities.getGroup", "yarn"));
    }

    @Test
    public void chats() throws Exception {
        String kim = login("Kim");
        String lee = login("Lee");
        // lee messages kim by user id, which opens the chat whose id the next line reads.
        object("Communities.sendChatMessage", "{'target':{'userId':{'id':'" + kim + "'}},'content':{'text':'hi'}}");
        String chat = entries("Communities.getChats", "{}").getJSONObject(0).getString("id");
        login("Kim");
        // kim replies by chat id; seen from kim's side through lee's user id, the chat's last
        // message is the reply and it holds two messages.
        object("Communities.sendChatMessage", "{'target':{'id':'" + chat + "'},'content':{'text':'ho'}}");
        assertEquals(json("{'text':'ho'} 2"), object("Communities.getChat", "{'userId':{'id':'" + lee + "'}}").getJSONObject("lastMessage").get("content")
                + " " + entries("Communities.getChatMessages", "{'chatId':{'id':'" + chat + "'}}").length());
    }

    @Test
    public void channelsAndSend() throws Exception {
        login("Max");
        // Three channels are expected, in this order.
        assertEquals(json("['email','sms','generic']"), ok("Invites.getAvailableChannels", ""));
        // A successful send answers null, and the $image link parameter reaches the device as a
        // Bitmap.
        assertNull(ok("Invites.send", "{'channelId':'sms','content':{'linkParams':{'$image':'" + png() + "'}}}"));
        assertTrue(Device.shared.get(Device.shared.size() - 1).image instanceof Bitmap);
        // An unknown channel fails with NOT_FOUND.
        assertEquals(NOT_FOUND, error("Invites.send", "{'channelId':'fax','content':{}}"));
        // cancelShares is static, so it is reset right after use to keep other tests unaffected.
        Device.cancelShares = true;
        assertEquals("cancel", ok("Invites.send", "{'channelId':'sms','content':{}}"));
        Device.cancelShares = false;
    }

    @Test
    public void createAndLinks() throws Exception {
        String ned = login("Ned");
        JSONObject invite = object("Invites.create", "{'text':'Join me','linkParams':{'$image':'" + png() + "'}}");
        // The returned image Base64 holds line breaks, stripped before comparing; the answer must
        // also carry a link.
        assertEquals("Join me " + png() + " true", invite.get("text") + " " + invite.getString("image").replace("\n", "") + " " + invite.has("link"));
        List<String> referrals = listen("Invites.setOnReferralDataReceivedListener");
        // The created link becomes the device's opened link; the start event then delivers
        // referral data to the listener registered before it.
        Device.openedLink = ok("Invites.createLink", "{'level':'3','$image64':'" + png() + "'}");
        sync("GetSocial.handleOnStartUnityEvent", null);
        JSONObject referral = new JSONObject(referrals.get(0));
        // Referral data names the creating user and carries the custom level, and the $image64
        // parameter comes back as $image.
        assertEquals(ned + " 3 " + png(), referral.get("referrerUserId") + " " + referral.getJSONObject("linkParams").get("level") + " "
                + referral.getJSONObject("linkParams").getString("$image").replace("\n", ""));
    }

    @Test
    public void referrals() throws Exception {
        String nia = login("Nia");
        String oto = login("Oto");
        // As oto, names nia as referrer for the install event with custom data.
        ok("Invites.setReferrer", "{'userId':{'id':'" + nia + "'},'eventName':'install','customData':{'k':'v'}}");
        assertEquals(nia, entries("Invites.getReferrerUsers", "{'query':{}}").getJSONObject(0).get("id"));
        login("Nia");
        // As nia, oto is a referred user for install, and none exist for buy.
        assertEquals(oto + " 0", entries("Invites.getReferredUsers", "{'query':{'eventName':'install'}}").getJSONObject(0).get("id") + " "
                + entries("Invites.getReferredUsers", "{'query':{'eventName':'buy'}}").length());
    }

    @Test
    public void promoCodes() throws Exception {
        login("Pam");
        // No code is given, so the code is read from the created promo's content.
        String code = object("PromoCodes.create", "{'maxClaimCount':1}").getJSONObject("content").getString("code");
        // Claiming answers the promo with claimCount 1, and a later get agrees.
        assertEquals("1 1", object("PromoCodes.claim", code).get("claimCount") + " " + object("PromoCodes.get", code).get("claimCount"));
        // Dates are in seconds: OVER ended 9 s ago and SOON starts in 99 s.
        long now = System.currentTimeMillis() / 1000;
        ok("PromoCodes.create", "{'code':'OVER','endDate':" + (now - 9) + "}");
        ok("PromoCodes.create", "{'code':'SOON','startDate':" + (now + 99) + "}");
        // Claims fail with ILLEGAL_ARGUMENT for a code already at its maxClaimCount of 1, for an
        // expired code and for one not yet started, and with NOT_FOUND for an unknown code.
        assertEquals(List.of(ILLEGAL_ARGUMENT, ILLEGAL_ARGUMENT, ILLEGAL_ARGUMENT, NOT_FOUND),
                List.of(error("PromoCodes.claim", code), error("PromoCodes.claim", "OVER"), error("PromoCodes.claim", "SOON"), error("PromoCodes.claim", "NONE")));
    }

    @Test
    public void sendNotifications() throws Exception {
        String quin = login("Quin");
        // Registered before sending, so the notification to the signed-in quin is heard.
        List<String> received = listen("Notifications.setOnNotificationReceivedListener");
        String content = "{'text':'Hi','title':'T','action':{'type':'open'},'badge':{'increase':2},'mediaAttachment':{'imageUrl':'i.png'}}";
        ok("Notifications.send", "{'target':{'users':" + ids(quin) + "},'content':" + content + "}");
        // The comparison is textual, so the received content must keep every field and the sent
        // key order.
        assertEquals(json(content), new JSONObject(received.get(0)).get("content").toString());
        // An unknown recipient fails with NOT_FOUND.
        assertEquals(NOT_FOUND, error("Notifications.send", "{'target':{'users':" + ids("none") + "},'content':{}}"));
    }

    @Test
    public void notificationStatus() throws Exception {
        String rex = login("Rex");
        ok("Notifications.send", "{'target':{'users':" + ids(rex) + "},'content':{'text':'1'}}");
        ok("Notifications.send", "{'target':{'users':" + ids(rex) + "},'content':{'text':'2'}}");
        // limit 1 takes one of the two unread notifications; marking it read leaves 1 unread.
        String id = entries("Notifications.get", "{'query':{'statuses':['unread']},'limit':1}").getJSONObject(0).getString("id");
        ok("Notifications.setStatus", "{'status':'read','notificationIds':['" + id + "']}");
        assertEquals("1", ok("Notifications.count", "{'statuses':['unread']}"));
    }

    @Test
    public void pushEnabled() throws Exception {
        login("Sam");
        // The argument is bare JSON false, and the read-back answers the text false.
        ok("Notifications.setEnabled", "false");
        assertEquals("false", ok("Notifications.areEnabled", ""));
    }

    @Test
    public void pushToken() throws Exception {
        List<String> tokens = listen("Notifications.setOnTokenReceivedListener");
        assertNull(sync("Notifications.registerDevice", null));
        // registerDevice answers null, and the token listener hears push- followed by the device
        // id.
        assertEquals("push-" + sync("GetSocial.getDeviceId", null), tokens.get(0));
    }

    @Test
    public void clickedNotifications() throws Exception {
        String tia = login("Tia");
        ok("Notifications.send", "{'target':{'users':" + ids(tia) + "},'content':{}}");
        List<String> clicks = listen("Notifications.setOnNotificationClickedListener");
        // These static fields mark the notification as tapped with the reply action; the start
        // event then reports the click.
        Device.tappedNotificationId = entries("Notifications.get", "{'query':{}}").getJSONObject(0).getString("id");
        Device.tappedAction = "reply";
        sync("GetSocial.handleOnStartUnityEvent", null);
        JSONObject click = new JSONObject(clicks.get(0));
        // The clicked notification comes back as read, with the action in the click context.
        assertEquals("read reply", click.getJSONObject("notification").get("status") + " " + click.getJSONObject("context").get("action"));
    }

    @Test
    public void actions() throws Exception {
        String uma = login("Uma");
        String code = object("PromoCodes.create", "{}").getJSONObject("content").getString("code");
        login("Vic");
        // Actions run for the current user, vic: add_friend with uma's id, then claim_promo_code
        // with uma's code.
        sync("GetSocial.handleAction", "{'type':'add_friend','data':{'user_id':'" + uma + "'}}");
        sync("GetSocial.handleAction", "{'type':'claim_promo_code','data':{'promo_code':'" + code + "'}}");
        // open_url with no data answers null.
        assertNull(sync("GetSocial.handleAction", "{'type':'open_url','data':{}}"));
        // A friendship with uma and one claim show that both actions ran.
        assertEquals("true 1", ok("Communities.isFriend", "{'id':'" + uma + "'}") + " " + object("PromoCodes.get", code).get("claimCount"));
    }
}
