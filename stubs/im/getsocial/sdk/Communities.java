// Stand-in for the SDK's communities calls.
package im.getsocial.sdk;

import static im.getsocial.sdk.Backend.*;

import im.getsocial.sdk.common.*;
import im.getsocial.sdk.communities.*;

import java.util.*;
import java.util.function.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class Communities {
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final Map<String, Activity> activities = new LinkedHashMap<>();
    private static final Map<String, Topic> topics = new LinkedHashMap<>();
    private static final Map<String, GroupContent> groups = new LinkedHashMap<>();
    private static final Map<String, Map<String, GroupMember>> memberships = new HashMap<>();
    private static final Map<String, Chat> chats = new LinkedHashMap<>();
    private static final Map<String, Set<String>> friends = new HashMap<>();
    private static final Map<String, Set<String>> blocked = new HashMap<>();
    private static final Map<String, Set<String>> followers = new HashMap<>();

    private static Set<String> setOf(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private static boolean contains(String text, String part) {
        return part == null || text != null && text.toLowerCase().contains(part.toLowerCase());
    }

    private static Map<String, Object> entry(String key, Object value, String otherKey, Object otherValue) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put(key, value);
        entry.put(otherKey, otherValue);
        return entry;
    }

    private static <T> List<T> filter(Collection<? extends T> all, Predicate<? super T> filter) {
        return all.stream().filter(filter).collect(Collectors.<T>toList());
    }

    private static Activity activity(String id) {
        return found(activities.get(id), "Activity " + id);
    }

    private static GroupContent group(String id) {
        return found(groups.get(id), "Group " + id);
    }

    private static Map<String, GroupMember> membersOf(String groupId) {
        return found(memberships.get(groupId), "Group " + groupId);
    }

    private static String entity(CommunitiesEntityType type, String id) {
        if (type == CommunitiesEntityType.TIMELINE) {
            return type.name();
        }
        found(type == CommunitiesEntityType.USER ? users.get(id) : type == CommunitiesEntityType.GROUP ? groups.get(id)
                : type == CommunitiesEntityType.TOPIC ? topics.get(id) : id, type + " " + id);
        return type + ":" + id;
    }

    private static List<Activity> activities(User reader, Predicate<Activity> filter) {
        List<Activity> found = filter(activities.values(), filter);
        Collections.reverse(found);
        found.forEach(activity -> activity.view(reader));
        return found;
    }

    public static void search(PagingQuery<SearchQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(activities(me, activity -> contains(activity.content.text, query.query.text)), query), success, failure);
    }

    private static List<Activity> feed(User reader, PostActivityTarget target, boolean announcements) {
        String feed = entity(target.type, target.id);
        return activities(reader, activity -> activity.feed.equals(feed) && (activity.content.announcement || !announcements));
    }

    public static void getActivities(PagingQuery<ActivitiesQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(feed(me, query.query, false), query), success, failure);
    }

    public static void getAnnouncements(AnnouncementsQuery query, Callback<List<Activity>> success, FailureCallback failure) {
        answer(me -> feed(me, query, true), success, failure);
    }

    public static void getActivity(String id, Callback<Activity> success, FailureCallback failure) {
        answer(me -> activity(id).view(me), success, failure);
    }

    public static void postActivity(ActivityContent content, PostActivityTarget target, Callback<Activity> success, FailureCallback failure) {
        answer(me -> {
            if (target.type == CommunitiesEntityType.TOPIC && target.id != null) {
                topics.computeIfAbsent(target.id, Topic::new);
            }
            Activity activity = new Activity();
            activity.feed = entity(target.type, target.id);
            activity.author = me;
            activity.content = required(content, "content");
            activities.put(activity.id, activity);
            return activity.view(me);
        }, success, failure);
    }

    public static void updateActivity(String id, ActivityContent content, Callback<Activity> success, FailureCallback failure) {
        answer(me -> {
            activity(id).content = required(content, "content");
            return activity(id).view(me);
        }, success, failure);
    }

    public static void removeActivities(RemoveActivitiesQuery query, Runnable done, FailureCallback failure) {
        act(me -> {
            query.ids.forEach(Communities::activity);
            activities.keySet().removeAll(query.ids);
        }, done, failure);
    }

    public static void reportActivity(String id, ReportingReason reason, String explanation, Runnable done, FailureCallback failure) {
        // The reason and explanation are ignored, and nothing is recorded; the call only checks
        // that the activity exists, whereas the SDK submits the report.
        act(me -> activity(id), done, failure);
    }

    public static void getReactions(PagingQuery<ReactionsQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(byUser(activity(query.query.activityId).reactions, reactions -> !reactions.isEmpty(), "reactions"), query),
                success, failure);
    }

    private static List<Map<String, Object>> byUser(Map<String, Set<String>> map, Predicate<Set<String>> filter, String key) {
        List<Map<String, Object>> found = new ArrayList<>();
        map.forEach((userId, values) -> {
            if (filter.test(values)) {
                found.add(entry("user", users.get(userId), key, values));
            }
        });
        return found;
    }

    public static void addReaction(String reaction, String activityId, Runnable done, FailureCallback failure) {
        act(me -> setOf(activity(activityId).reactions, me.id).add(reaction), done, failure);
    }

    public static void setReaction(String reaction, String activityId, Runnable done, FailureCallback failure) {
        act(me -> activity(activityId).reactions.put(me.id, new TreeSet<>(Set.of(reaction))), done, failure);
    }

    public static void removeReaction(String reaction, String activityId, Runnable done, FailureCallback failure) {
        act(me -> setOf(activity(activityId).reactions, me.id).remove(reaction), done, failure);
    }

    public static void bookmark(String activityId, Runnable done, FailureCallback failure) {
        act(me -> activity(activityId).bookmarks.add(me.id), done, failure);
    }

    public static void removeBookmark(String activityId, Runnable done, FailureCallback failure) {
        act(me -> activity(activityId).bookmarks.remove(me.id), done, failure);
    }

    private static Set<String> options(Activity activity, Set<String> optionIds) {
        for (String optionId : optionIds) {
            if (activity.content.pollOptions == null || !activity.content.pollOptions.contains(optionId)) {
                throw new GetSocialError(GetSocialError.ILLEGAL_ARGUMENT, "No poll option " + optionId);
            }
        }
        return optionIds;
    }

    public static void getVotes(PagingQuery<VotesQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        String optionId = query.query.pollOptionId;
        answer(me -> page(byUser(activity(query.query.activityId).votes,
                votes -> optionId == null ? !votes.isEmpty() : votes.contains(optionId), "votes"), query), success, failure);
    }

    public static void addVotes(Set<String> optionIds, String activityId, Runnable done, FailureCallback failure) {
        act(me -> setOf(activity(activityId).votes, me.id).addAll(options(activity(activityId), optionIds)), done, failure);
    }

    public static void setVotes(Set<String> optionIds, String activityId, Runnable done, FailureCallback failure) {
        act(me -> activity(activityId).votes.put(me.id, new TreeSet<>(options(activity(activityId), optionIds))), done, failure);
    }

    public static void removeVotes(Set<String> optionIds, String activityId, Runnable done, FailureCallback failure) {
        act(me -> setOf(activity(activityId).votes, me.id).removeAll(optionIds), done, failure);
    }

    private static List<Map<String, Object>> tags(Function<Activity, Collection<String>> names, String searchTerm) {
        Map<String, Integer> counts = new TreeMap<>();
        activities.values().forEach(activity -> new HashSet<>(names.apply(activity)).stream()
                .filter(name -> contains(name, searchTerm)).forEach(name -> counts.merge(name, 1, Integer::sum)));
        List<Map<String, Object>> tags = new ArrayList<>();
        counts.forEach((name, count) -> tags.add(entry("name", name, "activitiesCount", count)));
        return tags;
    }

    private static List<String> hashtags(Activity activity) {
        List<String> hashtags = new ArrayList<>();
        Matcher matcher = HASHTAG.matcher(activity.content.text == null ? "" : activity.content.text);
        while (matcher.find()) {
            hashtags.add(matcher.group(1));
        }
        return hashtags;
    }

    private static List<String> labels(Activity activity) {
        return activity.content.labels == null ? List.of() : activity.content.labels;
    }

    public static void getTags(PagingQuery<TagsQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(tags(Communities::hashtags, query.query.searchTerm), query), success, failure);
    }

    public static void getTagsCount(TagsQuery query, Callback<Integer> success, FailureCallback failure) {
        answer(me -> tags(Communities::hashtags, query.searchTerm).size(), success, failure);
    }

    public static void getLabels(PagingQuery<LabelsQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(tags(Communities::labels, query.query.searchTerm), query), success, failure);
    }

    public static void getLabelsCount(LabelsQuery query, Callback<Integer> success, FailureCallback failure) {
        answer(me -> tags(Communities::labels, query.searchTerm).size(), success, failure);
    }

    private static List<Topic> topics(TopicsQuery query) {
        return filter(topics.values(), topic -> contains(topic.id, query.searchTerm));
    }

    public static void getTopics(PagingQuery<TopicsQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(topics(query.query), query), success, failure);
    }

    public static void getTopic(String id, Callback<Topic> success, FailureCallback failure) {
        answer(me -> found(topics.get(id), "Topic " + id), success, failure);
    }

    public static void getTopicsCount(TopicsQuery query, Callback<Integer> success, FailureCallback failure) {
        answer(me -> topics(query).size(), success, failure);
    }

    private static List<User> named(UsersQuery query) {
        return filter(users.values(), user -> contains(user.displayName, query.searchTerm));
    }

    public static void getUsers(PagingQuery<UsersQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(named(query.query), query), success, failure);
    }

    public static void getUsers(UserIdList ids, Callback<Map<String, CurrentUser>> success, FailureCallback failure) {
        answer(me -> users(ids), success, failure);
    }

    public static void getUser(UserId id, Callback<User> success, FailureCallback failure) {
        answer(me -> user(id), success, failure);
    }

    public static void getUsersCount(UsersQuery query, Callback<Integer> success, FailureCallback failure) {
        answer(me -> named(query).size(), success, failure);
    }

    private static int befriend(User user, Collection<? extends User> others, BiConsumer<Set<String>, String> change) {
        for (User other : others) {
            change.accept(setOf(friends, user.id), other.id);
            change.accept(setOf(friends, other.id), user.id);
        }
        return setOf(friends, user.id).size();
    }

    public static void addFriends(UserIdList ids, Callback<Integer> success, FailureCallback failure) {
        answer(me -> befriend(me, users(ids).values(), Set::add), success, failure);
    }

    public static void removeFriends(UserIdList ids, Callback<Integer> success, FailureCallback failure) {
        answer(me -> befriend(me, users(ids).values(), Set::remove), success, failure);
    }

    public static void setFriends(UserIdList ids, Callback<Integer> success, FailureCallback failure) {
        answer(me -> {
            Collection<CurrentUser> newFriends = users(ids).values();
            befriend(me, usersOf(new ArrayList<>(setOf(friends, me.id))), Set::remove);
            return befriend(me, newFriends, Set::add);
        }, success, failure);
    }

    private static Set<String> friendsOf(User me, FriendsQuery query) {
        return setOf(friends, query.userId == null ? me.id : user(query.userId).id);
    }

    public static void getFriends(PagingQuery<FriendsQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(usersOf(friendsOf(me, query.query)), query), success, failure);
    }

    public static void getFriendsCount(FriendsQuery query, Callback<Integer> success, FailureCallback failure) {
        answer(me -> friendsOf(me, query).size(), success, failure);
    }

    public static void getSuggestedFriends(SimplePagingQuery query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> {
            Set<String> suggested = new LinkedHashSet<>();
            setOf(friends, me.id).forEach(friend -> suggested.addAll(setOf(friends, friend)));
            suggested.removeAll(setOf(friends, me.id));
            suggested.remove(me.id);
            return page(usersOf(suggested), query);
        }, success, failure);
    }

    private static Map<String, Boolean> each(UserIdList ids, Predicate<User> test) {
        Map<String, Boolean> answers = new LinkedHashMap<>();
        users(ids).forEach((id, user) -> answers.put(id, test.test(user)));
        return answers;
    }

    public static void areFriends(UserIdList ids, Callback<Map<String, Boolean>> success, FailureCallback failure) {
        answer(me -> each(ids, user -> setOf(friends, me.id).contains(user.id)), success, failure);
    }

    public static void isFriend(UserId id, Callback<Boolean> success, FailureCallback failure) {
        answer(me -> setOf(friends, me.id).contains(user(id).id), success, failure);
    }

    public static void blockUsers(UserIdList ids, Runnable done, FailureCallback failure) {
        act(me -> users(ids).values().forEach(user -> setOf(blocked, me.id).add(user.id)), done, failure);
    }

    public static void unblockUsers(UserIdList ids, Runnable done, FailureCallback failure) {
        act(me -> users(ids).values().forEach(user -> setOf(blocked, me.id).remove(user.id)), done, failure);
    }

    public static void getBlockedUsers(SimplePagingQuery query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(usersOf(setOf(blocked, me.id)), query), success, failure);
    }

    private static int follow(User user, FollowQuery query, BiConsumer<Set<String>, String> change) {
        query.ids.forEach(id -> change.accept(setOf(followers, entity(query.type, id)), user.id));
        return (int) followers.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith(query.type + ":") && entry.getValue().contains(user.id)).count();
    }

    public static void follow(FollowQuery query, Callback<Integer> success, FailureCallback failure) {
        answer(me -> follow(me, query, Set::add), success, failure);
    }

    public static void unfollow(FollowQuery query, Callback<Integer> success, FailureCallback failure) {
        answer(me -> follow(me, query, Set::remove), success, failure);
    }

    public static void isFollowing(UserId userId, FollowQuery query, Callback<Map<String, Boolean>> success, FailureCallback failure) {
        answer(me -> {
            User user = userId == null ? me : user(userId);
            Map<String, Boolean> answers = new LinkedHashMap<>();
            query.ids.forEach(id -> answers.put(id, setOf(followers, entity(query.type, id)).contains(user.id)));
            return answers;
        }, success, failure);
    }

    public static void getFollowers(PagingQuery<FollowersQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(usersOf(setOf(followers, entity(query.query.type, query.query.id))), query), success, failure);
    }

    public static void getFollowersCount(FollowersQuery query, Callback<Integer> success, FailureCallback failure) {
        answer(me -> setOf(followers, entity(query.type, query.id)).size(), success, failure);
    }

    public static void createGroup(GroupContent content, Callback<GroupContent> success, FailureCallback failure) {
        answer(me -> {
            content.id = content.id != null ? content.id : nextId();
            memberships.put(content.id, new LinkedHashMap<>(Map.of(me.id, new GroupMember(me, Role.OWNER))));
            groups.put(content.id, content);
            return content;
        }, success, failure);
    }

    public static void updateGroup(String id, GroupContent content, Callback<GroupContent> success, FailureCallback failure) {
        answer(me -> {
            content.id = group(id).id;
            groups.put(id, content);
            return content;
        }, success, failure);
    }

    public static void removeGroups(RemoveGroupsQuery query, Runnable done, FailureCallback failure) {
        act(me -> {
            query.ids.forEach(Communities::group);
            groups.keySet().removeAll(query.ids);
            memberships.keySet().removeAll(query.ids);
        }, done, failure);
    }

    private static List<GroupContent> groups(GroupsQuery query) {
        return filter(groups.values(), group -> contains(group.title, query.searchTerm));
    }

    public static void getGroups(PagingQuery<GroupsQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(groups(query.query), query), success, failure);
    }

    public static void getGroupsCount(GroupsQuery query, Callback<Integer> success, FailureCallback failure) {
        answer(me -> groups(query).size(), success, failure);
    }

    public static void getGroup(String id, Callback<GroupContent> success, FailureCallback failure) {
        answer(me -> group(id), success, failure);
    }

    public static void getGroupMembers(PagingQuery<MembersQuery> query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(new ArrayList<>(membersOf(query.query.groupId).values()), query), success, failure);
    }

    private static List<GroupMember> members(UpdateGroupMembersQuery query, boolean add) {
        Map<String, GroupMember> group = membersOf(query.groupId);
        List<GroupMember> changed = new ArrayList<>();
        for (CurrentUser user : users(query.userIdList).values()) {
            GroupMember member = add ? group.computeIfAbsent(user.id, id -> new GroupMember(user, Role.MEMBER))
                    : found(group.get(user.id), "Member " + user.id);
            member.role = query.role != null ? query.role : member.role;
            member.status = query.status != null ? query.status : member.status;
            changed.add(member);
        }
        return changed;
    }

    public static void addGroupMembers(AddGroupMembersQuery query, Callback<List<GroupMember>> success, FailureCallback failure) {
        answer(me -> members(query, true), success, failure);
    }

    public static void updateGroupMembers(UpdateGroupMembersQuery query, Callback<List<GroupMember>> success, FailureCallback failure) {
        answer(me -> members(query, false), success, failure);
    }

    public static void removeGroupMembers(RemoveGroupMembersQuery query, Runnable done, FailureCallback failure) {
        act(me -> users(query.userIdList).values().forEach(user -> found(membersOf(query.groupId).remove(user.id), "Member " + user.id)),
                done, failure);
    }

    public static void areGroupMembers(String groupId, UserIdList ids, Callback<Map<String, Boolean>> success, FailureCallback failure) {
        answer(me -> {
            Map<String, GroupMember> members = membersOf(groupId);
            return each(ids, user -> members.containsKey(user.id) && members.get(user.id).status == MemberStatus.MEMBER);
        }, success, failure);
    }

    private static Chat chat(User me, ChatId chatId, boolean make) {
        if (chatId.id != null) {
            Chat chat = chats.get(chatId.id);
            return found(chat != null && chat.members.contains(me) ? chat : null, "Chat " + chatId.id);
        }
        User otherUser = user(chatId.userId);
        for (Chat chat : chats.values()) {
            if (chat.members.contains(me) && chat.members.contains(otherUser)) {
                return chat;
            }
        }
        Chat chat = new Chat(me, found(make ? otherUser : null, "Chat with " + otherUser.id));
        chats.put(chat.id, chat);
        return chat;
    }

    public static void sendChatMessage(ChatMessageContent content, ChatId target, Callback<ChatMessage> success, FailureCallback failure) {
        answer(me -> {
            Chat chat = chat(me, target, true);
            chat.lastMessage = new ChatMessage(me, content);
            chat.messages.add(chat.lastMessage);
            return chat.lastMessage;
        }, success, failure);
    }

    public static void getChatMessages(ChatMessagesPagingQuery query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(chat(me, query.chatId, false).messages, query), success, failure);
    }

    public static void getChats(SimplePagingQuery query, Callback<Map<String, Object>> success, FailureCallback failure) {
        answer(me -> page(filter(chats.values(), chat -> chat.members.contains(me)), query), success, failure);
    }

    public static void getChat(ChatId id, Callback<Chat> success, FailureCallback failure) {
        answer(me -> chat(me, id, false), success, failure);
    }
}
