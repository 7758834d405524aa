/*
 * Local SQLite store for the group feature: groups, users, memberships, posts, responses,
 * comments, sync times and notification messages, mapped to and from the groupmodel classes. Every
 * call goes through db(), which asks DatabaseHelper for its writable database each time, and each
 * query helper closes its cursor in a finally block. Storing a new response, comment or member
 * sets a per-row new flag and raises the matching post and group counters. New posts are counted
 * only when bubbleNewPostCount recounts them. The reset methods lower the group counter by what
 * they clear. Post content and response answers are kept as Gson JSON strings.
 */
package com.brinovik.group.localstorage;

import static com.brinovik.group.localstorage.GroupTables.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.groupmodel.Comment;
import com.brinovik.group.groupmodel.CommentContent;
import com.brinovik.group.groupmodel.GetViewedUsersResponse;
import com.brinovik.group.groupmodel.Group;
import com.brinovik.group.groupmodel.Member;
import com.brinovik.group.groupmodel.MemberResponse;
import com.brinovik.group.groupmodel.Post;
import com.brinovik.group.groupmodel.PostContent;
import com.brinovik.group.groupmodel.UserResponse;
import com.brinovik.group.general.LZConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads and writes the group tables (see GroupTables) through the shared writable database of
 * DatabaseHelper. Group, post and user ids are the server's ids. The "new" counters of a group are
 * kept in step with the flags of its posts, comments, responses and members.
 */
public class GroupDatabaseManager {

    private final DatabaseHelper dbHelper;
    /**
     * Supplies get_USER_ID(), used to keep the current user's own responses out of the new counts
     * and to attach that user's response to a post.
     */
    private final SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * One Gson instance handles post content and response data; the field names of those model
     * classes are the stored JSON keys.
     */
    private final Gson gson = new Gson();

    public GroupDatabaseManager(Context ctx) {
        dbHelper = DatabaseHelper.getInstance(ctx);
        sharedPreferenceHelper = new SharedPreferenceHelper(ctx);
    }

    /** Empties every group table; used by DatabaseHelper.clearalldb on its own handle. */
    /** Fetched on each use: DatabaseHelper.clearalldb closes the shared db(). */
    private SQLiteDatabase db() {
        return dbHelper.getWritableDatabase();
    }

    public static void clearGroupTables(SQLiteDatabase db) {
        // Rows are deleted with a null where clause, so the tables and their schema remain. A
        // table added to GroupTables is cleared only if it is added to this array.
        for (String table : new String[]{TABLE_GROUP, TABLE_USER, TABLE_MEMBER, TABLE_POST, TABLE_RESPONSE,
                TABLE_COMMENT, TABLE_SYNC, TABLE_NOTIFICATION}) {
            db.delete(table, null, null);
        }
    }

    public void deleteAllTables() {
        // Runs the same clearing on this manager's writable database.
        clearGroupTables(db());
    }

    private static String[] args(Object... values) {
        // String.valueOf turns each value into bound text; a null value becomes the string "null",
        // not SQL NULL.
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) a[i] = String.valueOf(values[i]);
        return a;
    }

    private int queryInt(String sql, Object... values) {
        Cursor c = db().rawQuery(sql, args(values));
        try {
            // No row and a NULL first column both give 0, so callers cannot tell a missing row
            // from a stored 0. For example, MIN over no posts is NULL and comes back as 0.
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private String queryString(String sql, Object... values) {
        Cursor c = db().rawQuery(sql, args(values));
        try {
            // The first row's first column is returned; there is null both when no row exists and
            // when that column is NULL.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private boolean exists(String sql, Object... values) {
        Cursor c = db().rawQuery(sql, args(values));
        try {
            // Only the row count matters, which is why callers select the constant 1.
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    private void updateGroup(int groupId, ContentValues values) {
        db().update(TABLE_GROUP, values, GROUP_ID + "=?", args(groupId));
    }

    private void updatePost(int postId, ContentValues values) {
        db().update(TABLE_POST, values, POST_ID + "=?", args(postId));
    }

    /** Adds delta to an integer column of the group, never going below 0. */
    private void addToGroupCounter(int groupId, String column, int delta) {
        // Delta and id are bound, but column is concatenated into the SQL, so callers pass only
        // GroupTables constants. IFNULL treats a NULL counter as 0, and MAX clamps the result: a
        // count of 2 with delta -5 becomes 0, not -3. A group that is not stored updates no row.
        db().execSQL("UPDATE " + TABLE_GROUP + " SET " + column + " = MAX(0, IFNULL(" + column + ",0) + ?) WHERE "
                + GROUP_ID + " = ?", new Object[]{delta, groupId});
    }

    private int getPostGroupId(int postId) {
        // Gives 0 when the post is not stored, because queryInt maps no row to 0; counter updates
        // using that 0 then match no group.
        return queryInt("SELECT " + POST_GROUP_ID + " FROM " + TABLE_POST + " WHERE " + POST_ID + "=?", postId);
    }

    // ---------------------------------------------------------------- groups

    /** Inserts a group or updates the server fields of a stored one; local counters are kept. */
    public void addGroup_to_db(Group group) {
        if (group == null) return;
        ContentValues values = new ContentValues();
        values.put(GROUP_NAME, group.getGroup_name());
        // Optional fields are put only when sent (a non-null code, a non-zero role or owner), so
        // an update keeps the stored value instead of overwriting it with null or 0.
        if (group.getGroup_code() != null) values.put(GROUP_CODE, group.getGroup_code());
        values.put(GROUP_MEMBER_COUNT, group.getMember_count());
        values.put(GROUP_MEMBERSHIP_STATUS, group.getMembershipStatus());
        if (group.getMyRole() != 0) values.put(GROUP_MY_ROLE, group.getMyRole());
        if (group.getOwnerID() != 0) values.put(GROUP_OWNER_ID, group.getOwnerID());
        values.put(GROUP_ENDORSED_BY, group.getEndorsedByInstitutionID());
        // Update-or-insert is done by hand rather than with a replace, so local columns left out
        // of values (new counters, last activity time, last-post flag) survive an update.
        if (exists("SELECT 1 FROM " + TABLE_GROUP + " WHERE " + GROUP_ID + "=?", group.getServer_group_id())) {
            updateGroup(group.getServer_group_id(), values);
        } else {
            // The id is added only for the insert; the update matches on it in its where clause.
            values.put(GROUP_ID, group.getServer_group_id());
            db().insert(TABLE_GROUP, null, values);
        }
        // The owner is saved as a user so that the member and response joins can show the name.
        // addMemberToDB ignores a null name.
        if (group.getOwnerID() != 0) addMemberToDB(group.getOwnerID(), group.getOwnerName());
    }

    private Group groupFromCursor(Cursor c) {
        // Columns are looked up by name with getColumnIndexOrThrow, so a column missing from the
        // table throws instead of reading the wrong index. ownerName is not stored and stays null.
        Group g = new Group();
        g.setServer_group_id(c.getInt(c.getColumnIndexOrThrow(GROUP_ID)));
        g.setGroup_name(c.getString(c.getColumnIndexOrThrow(GROUP_NAME)));
        g.setGroup_code(c.getString(c.getColumnIndexOrThrow(GROUP_CODE)));
        g.setMember_count(c.getInt(c.getColumnIndexOrThrow(GROUP_MEMBER_COUNT)));
        g.setMembershipStatus(c.getInt(c.getColumnIndexOrThrow(GROUP_MEMBERSHIP_STATUS)));
        g.setMyRole(c.getInt(c.getColumnIndexOrThrow(GROUP_MY_ROLE)));
        g.setOwnerID(c.getInt(c.getColumnIndexOrThrow(GROUP_OWNER_ID)));
        g.setEndorsedByInstitutionID(c.getInt(c.getColumnIndexOrThrow(GROUP_ENDORSED_BY)));
        g.setNewMemberCount(c.getInt(c.getColumnIndexOrThrow(GROUP_NEW_MEMBER_COUNT)));
        g.setNewPostCount(c.getInt(c.getColumnIndexOrThrow(GROUP_NEW_POST_COUNT)));
        g.setNewResponseAndCommentCount(c.getInt(c.getColumnIndexOrThrow(GROUP_NEW_RESPONSE_COMMENT_COUNT)));
        return g;
    }

    private ArrayList<Group> queryGroups(String selection, String[] selectionArgs) {
        ArrayList<Group> groups = new ArrayList<>();
        // Newest activity comes first, and the higher id breaks ties: two groups with activity
        // time 50 come out as id 9 before id 4.
        Cursor c = db().query(TABLE_GROUP, null, selection, selectionArgs, null, null,
                GROUP_LAST_ACTIVITY_TIME + " DESC, " + GROUP_ID + " DESC");
        try {
            while (c.moveToNext()) groups.add(groupFromCursor(c));
        } finally {
            c.close();
        }
        return groups;
    }

    /** All groups, latest activity first. */
    public ArrayList<Group> getGroups_from_db() {
        return queryGroups(null, null);
    }

    /** Active groups other than excludeGroupId where I am owner or manager. */
    public ArrayList<Group> getAdminGroups_from_db(int excludeGroupId) {
        return queryGroups(GROUP_ID + "<>? AND " + GROUP_MY_ROLE + " IN (1,2) AND " + GROUP_MEMBERSHIP_STATUS + "=1",
                args(excludeGroupId));
    }

    /** Null when the group is not stored. */
    public Group getGroup(int groupId) {
        ArrayList<Group> groups = queryGroups(GROUP_ID + "=?", args(groupId));
        return groups.isEmpty() ? null : groups.get(0);
    }

    /** Null when the group is not stored. */
    public String getGroupName(int groupId) {
        return queryString("SELECT " + GROUP_NAME + " FROM " + TABLE_GROUP + " WHERE " + GROUP_ID + "=?", groupId);
    }

    public int getMyRole(int groupId) {
        // Gives 0 both when the group is not stored and when its role column is NULL.
        return queryInt("SELECT " + GROUP_MY_ROLE + " FROM " + TABLE_GROUP + " WHERE " + GROUP_ID + "=?", groupId);
    }

    /** Removes the group with its members, posts, responses, comments and sync times. */
    public void deleteGroupFromDB(int groupId) {
        // The same single bound id serves every statement, because each where clause has exactly
        // one placeholder.
        String[] a = args(groupId);
        String postsOfGroup = " IN (SELECT " + POST_ID + " FROM " + TABLE_POST + " WHERE " + POST_GROUP_ID + "=?)";
        // Children go first: responses, comments and post sync rows are found through the group's
        // posts by subquery, so the posts must still exist when these run. Deleting the posts
        // earlier would leave those rows behind.
        db().delete(TABLE_RESPONSE, RESPONSE_POST_ID + postsOfGroup, a);
        db().delete(TABLE_COMMENT, COMMENT_POST_ID + postsOfGroup, a);
        db().delete(TABLE_SYNC, SYNC_POST_ID + postsOfGroup, a);
        db().delete(TABLE_POST, POST_GROUP_ID + "=?", a);
        db().delete(TABLE_MEMBER, MEMBER_GROUP_ID + "=?", a);
        // Group-level sync rows are keyed by group id, unlike the post sync rows removed above.
        db().delete(TABLE_SYNC, SYNC_GROUP_ID + "=?", a);
        db().delete(TABLE_GROUP, GROUP_ID + "=?", a);
    }

    public void updateGroupNameInDB(int groupId, String name) {
        ContentValues values = new ContentValues();
        values.put(GROUP_NAME, name);
        updateGroup(groupId, values);
    }

    public void updateMyRoleInDB(int groupId, int role) {
        ContentValues values = new ContentValues();
        values.put(GROUP_MY_ROLE, role);
        updateGroup(groupId, values);
    }

    /**
     * getAdminGroups_from_db treats status 1 as an active membership.
     */
    public void updateMyStatusInDB(int groupId, int status) {
        ContentValues values = new ContentValues();
        values.put(GROUP_MEMBERSHIP_STATUS, status);
        updateGroup(groupId, values);
    }

    /**
     * queryGroups sorts by this time, descending, so this call moves the group in the list order.
     */
    public void updateGroupLastActivityTimeinDB(int groupId, int time) {
        ContentValues values = new ContentValues();
        values.put(GROUP_LAST_ACTIVITY_TIME, time);
        updateGroup(groupId, values);
    }

    /** Marks that the server has no posts older than the stored ones. */
    public void updateGroupLastPostSetinDB(int groupId) {
        ContentValues values = new ContentValues();
        values.put(GROUP_LAST_POST_SET, 1);
        updateGroup(groupId, values);
    }

    public boolean getGroupLastPostFlag(int groupId) {
        // Only a stored 1 counts as true; an unknown group reads 0 and gives false.
        return queryInt("SELECT " + GROUP_LAST_POST_SET + " FROM " + TABLE_GROUP + " WHERE " + GROUP_ID + "=?", groupId) == 1;
    }

    /** Recounts the group's new posts (those stored as not yet seen). */
    public void bubbleNewPostCount(int groupId) {
        // A full recount rather than an increment, so calling it again for the same post cannot
        // count that post twice. The id is bound twice: once for the subquery and once for the
        // outer where.
        db().execSQL("UPDATE " + TABLE_GROUP + " SET " + GROUP_NEW_POST_COUNT + " = (SELECT COUNT(*) FROM " + TABLE_POST
                + " WHERE " + POST_GROUP_ID + " = ? AND " + POST_IS_NEW + " = 1) WHERE " + GROUP_ID + " = ?", new Object[]{groupId, groupId});
    }

    /** One more new comment on the post and on its group. */
    public void bubbleNewResponseAndCommentCount(int postId, int groupId) {
        // Both counters rise by exactly one per call, which keeps the group total equal to the sum
        // of its posts' new counts. In addCommentstoDB the comment row is already stored with
        // isNew 1 before this runs.
        db().execSQL("UPDATE " + TABLE_POST + " SET " + POST_NEW_COMMENT_COUNT + " = IFNULL(" + POST_NEW_COMMENT_COUNT
                + ",0) + 1 WHERE " + POST_ID + " = ?", new Object[]{postId});
        addToGroupCounter(groupId, GROUP_NEW_RESPONSE_COMMENT_COUNT, 1);
    }

    public void resetNewMemberFlag(int groupId) {
        // The group counter and every member flag of the group are both set to 0, unlike the post
        // resets, which subtract what they clear.
        ContentValues values = new ContentValues();
        values.put(GROUP_NEW_MEMBER_COUNT, 0);
        updateGroup(groupId, values);
        ContentValues memberValues = new ContentValues();
        memberValues.put(MEMBER_IS_NEW, 0);
        db().update(TABLE_MEMBER, memberValues, MEMBER_GROUP_ID + "=?", args(groupId));
    }

    /** Recomputes every group's new-post and new-response/comment counters from its posts. */
    public void initialiseNewCountOnUpgrade() {
        // Each group's new-post count becomes the number of its posts with isNew 1. Its
        // response/comment count becomes the sum of its posts' new response and comment counts,
        // with NULLs taken as 0. For example, posts with (2 responses, 1 comment) and (0, 3) give
        // 6.
        db().execSQL("UPDATE " + TABLE_GROUP + " SET "
                + GROUP_NEW_POST_COUNT + " = (SELECT COUNT(*) FROM " + TABLE_POST + " WHERE " + POST_GROUP_ID + " = "
                + GROUP_ID + " AND " + POST_IS_NEW + " = 1), "
                + GROUP_NEW_RESPONSE_COMMENT_COUNT + " = (SELECT IFNULL(SUM(IFNULL(" + POST_NEW_RESPONSE_COUNT + ",0) + IFNULL("
                + POST_NEW_COMMENT_COUNT + ",0)),0) FROM " + TABLE_POST + " WHERE " + POST_GROUP_ID + " = " + GROUP_ID + ")");
    }

    // ---------------------------------------------------------------- users and members

    /** Stores or renames a user; a null name is ignored. */
    public void addMemberToDB(int userId, String name) {
        // The null check returns early so a missing name cannot replace a known one.
        // CONFLICT_REPLACE deletes and reinserts a row that clashes on a unique key, so the latest
        // name wins.
        if (name == null) return;
        ContentValues values = new ContentValues();
        values.put(USER_ID, userId);
        values.put(USER_NAME, name);
        db().insertWithOnConflict(TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Null when the user is unknown. */
    public String getMemberNameFromDB(int userId) {
        return queryString("SELECT " + USER_NAME + " FROM " + TABLE_USER + " WHERE " + USER_ID + "=?", userId);
    }

    /** Inserts or updates a membership; isNew 1 flags the row and raises the group's new-member count. */
    public void addGroupMemberToDB(int groupId, int isNew, Member member) {
        // The name is not stored in the membership row; it goes to the user table through
        // addMemberToDB below.
        ContentValues values = new ContentValues();
        values.put(MEMBER_ROLE, member.getUserRole());
        values.put(MEMBER_STATUS, member.getMembershipStatus());
        values.put(MEMBER_STATUS_MODIFIED_BY, member.getStatusModifiedBy());
        // This method can set the flag but never clears it, so an update with isNew 0 keeps an
        // earlier unseen flag; only resetNewMemberFlag clears it.
        if (isNew == 1) values.put(MEMBER_IS_NEW, 1);
        // Update-or-insert is done by hand, so a stored new flag survives an update whose values
        // leave it out.
        if (isMemberInGroup(groupId, member.getUser_id())) {
            db().update(TABLE_MEMBER, values, MEMBER_GROUP_ID + "=? AND " + MEMBER_USER_ID + "=?",
                    args(groupId, member.getUser_id()));
        } else {
            values.put(MEMBER_GROUP_ID, groupId);
            values.put(MEMBER_USER_ID, member.getUser_id());
            db().insert(TABLE_MEMBER, null, values);
        }
        if (member.getUser_name() != null) addMemberToDB(member.getUser_id(), member.getUser_name());
        // The group counter rises by one for each call with isNew 1, whether the row was inserted
        // or updated.
        if (isNew == 1) addToGroupCounter(groupId, GROUP_NEW_MEMBER_COUNT, 1);
    }

    public ArrayList<Member> getMembersOfGroupFromDB(int groupId) {
        ArrayList<Member> members = new ArrayList<>();
        // The LEFT JOIN keeps members that have no user row; their name comes back null.
        Cursor c = db().rawQuery("SELECT m.*, u." + USER_NAME + " FROM " + TABLE_MEMBER + " m LEFT JOIN " + TABLE_USER
                + " u ON u." + USER_ID + " = m." + MEMBER_USER_ID + " WHERE m." + MEMBER_GROUP_ID + " = ?", args(groupId));
        try {
            while (c.moveToNext()) {
                Member m = new Member();
                m.setUser_id(c.getInt(c.getColumnIndexOrThrow(MEMBER_USER_ID)));
                m.setUser_name(c.getString(c.getColumnIndexOrThrow(USER_NAME)));
                m.setUserRole(c.getInt(c.getColumnIndexOrThrow(MEMBER_ROLE)));
                m.setMembershipStatus(c.getInt(c.getColumnIndexOrThrow(MEMBER_STATUS)));
                m.setIsNew(c.getInt(c.getColumnIndexOrThrow(MEMBER_IS_NEW)));
                m.setStatusModifiedBy(c.getInt(c.getColumnIndexOrThrow(MEMBER_STATUS_MODIFIED_BY)));
                members.add(m);
            }
        } finally {
            c.close();
        }
        return members;
    }

    /** Number of active (status 1) members of the group. */
    public int getMemberCount(int groupId) {
        return queryInt("SELECT COUNT(*) FROM " + TABLE_MEMBER + " WHERE " + MEMBER_GROUP_ID + "=? AND " + MEMBER_STATUS + "=1", groupId);
    }

    public boolean isMemberInGroup(int groupId, int userId) {
        return exists("SELECT 1 FROM " + TABLE_MEMBER + " WHERE " + MEMBER_GROUP_ID + "=? AND " + MEMBER_USER_ID + "=?", groupId, userId);
    }

    public void deleteGroupMemberFromDB(int groupId, int userId) {
        // Removes the row outright, unlike removeMemberFromGroupinDB, which keeps the row with
        // status 3.
        db().delete(TABLE_MEMBER, MEMBER_GROUP_ID + "=? AND " + MEMBER_USER_ID + "=?", args(groupId, userId));
    }

    public void removeMemberFromGroupinDB(int groupId, int userId, int byUserId) {
        // Status 3 keeps the membership row along with who removed the member. getMemberCount
        // leaves the row out because it counts only status 1.
        updateUserStatusInDB(groupId, userId, 3, byUserId);
    }

    public void updateUserRoleInDB(int groupId, int userId, int role, int byUserId) {
        ContentValues values = new ContentValues();
        values.put(MEMBER_ROLE, role);
        // Each role change also records who made it, in the same column that status changes use.
        values.put(MEMBER_STATUS_MODIFIED_BY, byUserId);
        db().update(TABLE_MEMBER, values, MEMBER_GROUP_ID + "=? AND " + MEMBER_USER_ID + "=?", args(groupId, userId));
    }

    public void updateUserStatusInDB(int groupId, int userId, int status, int byUserId) {
        ContentValues values = new ContentValues();
        values.put(MEMBER_STATUS, status);
        values.put(MEMBER_STATUS_MODIFIED_BY, byUserId);
        db().update(TABLE_MEMBER, values, MEMBER_GROUP_ID + "=? AND " + MEMBER_USER_ID + "=?", args(groupId, userId));
    }

    // ---------------------------------------------------------------- posts

    /**
     * Stores a post; seen 1 means the user has already seen it (own, reminded by me, or part of
     * the first sync), 0 stores it as new. A post already stored only gets its closed and reminder
     * state refreshed (a new reminder of an unseen post makes it new again), and -1 is returned.
     */
    public long addPost_to_db(Post post, int seen) {
        // A post that was never reminded stores its creation time as its reminder time, so
        // getGroupPostIdsChronological can sort every post on that one column. For example, a post
        // created at 1000 with no reminder sorts at 1000, and one reminded at 1500 sorts at 1500.
        long reminded = post.getRemindedTimestamp() != 0 ? post.getRemindedTimestamp() : post.getCreatedTimestamp();
        // A stored post keeps its content, counters and new flag. Only the closed-by and reminder
        // columns are refreshed, and -1 tells the caller that nothing was inserted.
        if (exists("SELECT 1 FROM " + TABLE_POST + " WHERE " + POST_ID + "=?", post.getServer_post_id())) {
            ContentValues values = new ContentValues();
            values.put(POST_CLOSED_BY, post.getClosedBy());
            // A reminder not stored yet shows an unseen post as new again (its open screen resets that).
            boolean newReminder = post.getRemindedBy() != 0 && seen == 0 && !exists("SELECT 1 FROM " + TABLE_POST
                    + " WHERE " + POST_ID + "=? AND " + POST_REMINDED_TIMESTAMP + "=?", post.getServer_post_id(), reminded);
            // newReminder is worked out before the update because it compares the incoming
            // reminder time with the stored one; after the write it would always find a match. For
            // example, with a stored time of 1500, an incoming 1800 and seen 0, there is no match,
            // so the post becomes new again.
            if (post.getRemindedBy() != 0) {
                values.put(POST_REMINDED_BY, post.getRemindedBy());
                values.put(POST_REMINDED_TIMESTAMP, reminded);
            }
            if (newReminder) values.put(POST_IS_NEW, 1);
            updatePost(post.getServer_post_id(), values);
            // The recount runs after the update so that it includes this post's fresh isNew 1.
            if (newReminder) bubbleNewPostCount(post.getServer_group_id());
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(POST_ID, post.getServer_post_id());
        values.put(POST_GROUP_ID, post.getServer_group_id());
        values.put(POST_TYPE, post.getPost_type());
        // Content is stored as Gson JSON, and postFromCursor parses it back by the same field
        // names.
        values.put(POST_CONTENT, gson.toJson(post.getPost_content()));
        values.put(POST_CREATED_BY, post.getCreated_by());
        values.put(POST_CREATED_AS, post.getCreatedAs());
        values.put(POST_CREATED_TIMESTAMP, post.getCreatedTimestamp());
        values.put(POST_CLOSED_BY, post.getClosedBy());
        values.put(POST_COMMENT_COUNT, post.getCommentCount());
        values.put(POST_READ_COUNT, post.getMembers_read_count());
        values.put(POST_RESPONSE_COUNT, post.getMembers_response_count());
        // seen 1 stores isNew 0. An insert does not touch the group's new-post count;
        // bubbleNewPostCount must run to include the post.
        values.put(POST_IS_NEW, seen == 1 ? 0 : 1);
        values.put(POST_USER_READ_STATUS, post.getUser_read_status());
        values.put(POST_REMINDED_BY, post.getRemindedBy());
        values.put(POST_REMINDED_TIMESTAMP, reminded);
        // insert returns the new row id, or -1 when the write fails, so -1 can also mean a failed
        // insert rather than an existing post.
        return db().insert(TABLE_POST, null, values);
    }

    private Post postFromCursor(Cursor c) {
        // myResponse is not part of the row; getPostDetails and getGroupPosts attach it
        // afterwards.
        Post p = new Post();
        p.setServer_post_id(c.getInt(c.getColumnIndexOrThrow(POST_ID)));
        p.setServer_group_id(c.getInt(c.getColumnIndexOrThrow(POST_GROUP_ID)));
        p.setPost_type(c.getInt(c.getColumnIndexOrThrow(POST_TYPE)));
        // A NULL content column makes Gson return null, leaving the post with no content object.
        p.setPost_content(gson.fromJson(c.getString(c.getColumnIndexOrThrow(POST_CONTENT)), PostContent.class));
        p.setCreated_by(c.getInt(c.getColumnIndexOrThrow(POST_CREATED_BY)));
        p.setCreatedAs(c.getInt(c.getColumnIndexOrThrow(POST_CREATED_AS)));
        p.setCreatedTimestamp(c.getLong(c.getColumnIndexOrThrow(POST_CREATED_TIMESTAMP)));
        p.setClosedBy(c.getInt(c.getColumnIndexOrThrow(POST_CLOSED_BY)));
        p.setCommentCount(c.getInt(c.getColumnIndexOrThrow(POST_COMMENT_COUNT)));
        p.setMembers_read_count(c.getInt(c.getColumnIndexOrThrow(POST_READ_COUNT)));
        p.setMembers_response_count(c.getInt(c.getColumnIndexOrThrow(POST_RESPONSE_COUNT)));
        p.setIsNew(c.getInt(c.getColumnIndexOrThrow(POST_IS_NEW)));
        p.setUser_read_status(c.getInt(c.getColumnIndexOrThrow(POST_USER_READ_STATUS)));
        p.setNewResponseCount(c.getInt(c.getColumnIndexOrThrow(POST_NEW_RESPONSE_COUNT)));
        p.setNewCommentCount(c.getInt(c.getColumnIndexOrThrow(POST_NEW_COMMENT_COUNT)));
        p.setRemindedBy(c.getInt(c.getColumnIndexOrThrow(POST_REMINDED_BY)));
        p.setRemindedTimestamp(c.getLong(c.getColumnIndexOrThrow(POST_REMINDED_TIMESTAMP)));
        return p;
    }

    private ArrayList<Post> queryPosts(String selection, String[] selectionArgs) {
        ArrayList<Post> posts = new ArrayList<>();
        // There is no ORDER BY, so rows arrive in whatever order SQLite gives; callers that need
        // an order sort the result, as getGroupPosts does.
        Cursor c = db().query(TABLE_POST, null, selection, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) posts.add(postFromCursor(c));
        } finally {
            c.close();
        }
        return posts;
    }

    /** Null when the post is not stored; carries my stored response. */
    public Post getPostDetails(int postId) {
        ArrayList<Post> posts = queryPosts(POST_ID + "=?", args(postId));
        if (posts.isEmpty()) return null;
        Post post = posts.get(0);
        // Attaches the current user's response from the response table; it stays null when that
        // user has not responded.
        post.setMyResponse(getMyResponseFromDB(postId, sharedPreferenceHelper.get_USER_ID()));
        return post;
    }

    public Post getPostReminderDetails(int postId) {
        // Performs the same lookup as getPostDetails, under a second name.
        return getPostDetails(postId);
    }

    public void deletePostFromDB(int postId) {
        String[] a = args(postId);
        // Child rows are deleted before the post row; the group's counters are not changed here.
        db().delete(TABLE_RESPONSE, RESPONSE_POST_ID + "=?", a);
        db().delete(TABLE_COMMENT, COMMENT_POST_ID + "=?", a);
        db().delete(TABLE_SYNC, SYNC_POST_ID + "=?", a);
        db().delete(TABLE_POST, POST_ID + "=?", a);
    }

    /**
     * Post ids of the group, latest (created or reminded) first; null when it has none (the post
     * list then keeps its empty state instead of advancing its paging index).
     */
    public ArrayList<Integer> getGroupPostIdsChronological(int groupId) {
        ArrayList<Integer> ids = new ArrayList<>();
        // Sorts on the reminder time column, which addPost_to_db fills with the creation time when
        // there is no reminder; the higher id wins ties. For example, post 7 reminded at 1500
        // comes before post 9 created at 1200.
        Cursor c = db().query(TABLE_POST, new String[]{POST_ID}, POST_GROUP_ID + "=?", args(groupId), null, null,
                POST_REMINDED_TIMESTAMP + " DESC, " + POST_ID + " DESC");
        try {
            while (c.moveToNext()) ids.add(c.getInt(0));
        } finally {
            c.close();
        }
        return ids.isEmpty() ? null : ids;
    }

    /** The posts whose ids are listed in idList ("[12, 9]"), in that order, with my responses. */
    public ArrayList<Post> getGroupPosts(int groupId, int myUserId, String idList) {
        final List<String> order = new ArrayList<>();
        // idList is parsed loosely: brackets are dropped and the items are split on commas and
        // trimmed. So "[12, 9]" and "12,9" give the same list, and "[]" gives an empty one.
        for (String id : idList.replace("[", "").replace("]", "").split(",")) {
            if (!id.trim().isEmpty()) order.add(id.trim());
        }
        // An empty list returns early, because IN () with no placeholders would not be valid SQL.
        if (order.isEmpty()) return new ArrayList<>();
        // One ? is built per id; three ids give "?,?,?". The group id is then bound after them as
        // the last argument.
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < order.size(); i++) marks.append(",?");
        ArrayList<String> selectionArgs = new ArrayList<>(order);
        selectionArgs.add(String.valueOf(groupId));
        // The group condition drops any listed id whose post belongs to another group.
        ArrayList<Post> posts = queryPosts(POST_ID + " IN (" + marks + ") AND " + POST_GROUP_ID + "=?",
                selectionArgs.toArray(new String[0]));
        // Rows are sorted by each id's place in idList, matched by string form; order [12, 9] puts
        // post 12 first. An id written with leading zeros does not match String.valueOf of the
        // stored id, so indexOf returns -1 for it.
        Collections.sort(posts, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return order.indexOf(String.valueOf(a.getServer_post_id())) - order.indexOf(String.valueOf(b.getServer_post_id()));
            }
        });
        // One extra query per post attaches the given user's response.
        for (Post post : posts) post.setMyResponse(getMyResponseFromDB(post.getServer_post_id(), myUserId));
        return posts;
    }

    public int getLeastPostIdFromDB(int groupId) {
        // MIN over no rows is NULL, which queryInt turns into 0, so a group without posts reads 0.
        return queryInt("SELECT MIN(" + POST_ID + ") FROM " + TABLE_POST + " WHERE " + POST_GROUP_ID + "=?", groupId);
    }

    public void updatePostReminder(Post post) {
        // The post's isNew is written as given; the group's new-post count is not recounted here.
        ContentValues values = new ContentValues();
        values.put(POST_REMINDED_BY, post.getRemindedBy());
        values.put(POST_REMINDED_TIMESTAMP, post.getRemindedTimestamp());
        values.put(POST_IS_NEW, post.getIsNew());
        updatePost(post.getServer_post_id(), values);
    }

    public void resetPostReminder(int postId) {
        // Only the sender is cleared. The reminder timestamp stays, so the post keeps its place in
        // the chronological order.
        ContentValues values = new ContentValues();
        values.put(POST_REMINDED_BY, 0);
        updatePost(postId, values);
    }

    public void resetNewPostFlag(int postId) {
        // The flag is checked first so the group count drops only once per post. A post already at
        // 0, or one not stored, changes nothing.
        if (queryInt("SELECT " + POST_IS_NEW + " FROM " + TABLE_POST + " WHERE " + POST_ID + "=?", postId) == 1) {
            ContentValues values = new ContentValues();
            values.put(POST_IS_NEW, 0);
            updatePost(postId, values);
            // MAX(0, ...) in addToGroupCounter keeps the group count from going below zero.
            addToGroupCounter(getPostGroupId(postId), GROUP_NEW_POST_COUNT, -1);
        }
    }

    public void resetNewResponseFlag(int postId) {
        // Subtracts exactly what the post held: with a post count of 3 and a group count of 5, the
        // post ends at 0 and the group at 2.
        int count = getPostNewResponseCount(postId);
        if (count > 0) {
            ContentValues values = new ContentValues();
            values.put(POST_NEW_RESPONSE_COUNT, 0);
            updatePost(postId, values);
            addToGroupCounter(getPostGroupId(postId), GROUP_NEW_RESPONSE_COMMENT_COUNT, -count);
        }
    }

    public void resetNewCommentFlag(int postId) {
        // Comment rows are cleared even when the post count is already 0; the counters change only
        // when there is something to subtract.
        int count = getPostNewCommentCount(postId);
        ContentValues commentValues = new ContentValues();
        commentValues.put(COMMENT_IS_NEW, 0);
        db().update(TABLE_COMMENT, commentValues, COMMENT_POST_ID + "=?", args(postId));
        if (count > 0) {
            ContentValues values = new ContentValues();
            values.put(POST_NEW_COMMENT_COUNT, 0);
            updatePost(postId, values);
            addToGroupCounter(getPostGroupId(postId), GROUP_NEW_RESPONSE_COMMENT_COUNT, -count);
        }
    }

    /**
     * column is concatenated into the SQL, so only GroupTables constants are passed; a post that
     * is not stored gives 0.
     */
    private int getPostInt(String column, int postId) {
        return queryInt("SELECT " + column + " FROM " + TABLE_POST + " WHERE " + POST_ID + "=?", postId);
    }

    public int getPostNewResponseCount(int postId) {
        return getPostInt(POST_NEW_RESPONSE_COUNT, postId);
    }

    public int getPostNewCommentCount(int postId) {
        return getPostInt(POST_NEW_COMMENT_COUNT, postId);
    }

    /** The stored read count of the post (0 when none was stored). */
    public int getPostNewReadCount(int postId) {
        return getPostInt(POST_READ_COUNT, postId);
    }

    public int getResponseCount(int postId) {
        return getPostInt(POST_RESPONSE_COUNT, postId);
    }

    public int getCommentCount(int postId) {
        return getPostInt(POST_COMMENT_COUNT, postId);
    }

    public int getCommentsClosedBy(int postId) {
        return getPostInt(POST_CLOSED_BY, postId);
    }

    public void updateCommentsCount(int postId, int count) {
        ContentValues values = new ContentValues();
        values.put(POST_COMMENT_COUNT, count);
        updatePost(postId, values);
    }

    public void updateCommentsClosedBy(int postId, int userId) {
        ContentValues values = new ContentValues();
        values.put(POST_CLOSED_BY, userId);
        updatePost(postId, values);
    }

    /** status is one of LZConstants.POST_UNREAD, POST_VIEWED, POST_READ_RECEIPT_SENT. */
    public void updateUserReadStatus(int status, int postId) {
        ContentValues values = new ContentValues();
        values.put(POST_USER_READ_STATUS, status);
        updatePost(postId, values);
    }

    /** Posts viewed whose read receipt has not reached the server yet. */
    public ArrayList<Post> getAllUnsentReadReceiptPostIds() {
        // Selects on POST_VIEWED only, so posts moved to POST_READ_RECEIPT_SENT drop out of this
        // list.
        return queryPosts(POST_USER_READ_STATUS + "=?", args(LZConstants.POST_VIEWED));
    }

    public void updateUserReadResponseCount(int postId, int readCount, int responseCount) {
        ContentValues values = new ContentValues();
        values.put(POST_READ_COUNT, readCount);
        values.put(POST_RESPONSE_COUNT, responseCount);
        updatePost(postId, values);
    }

    /** Ids of the users who viewed the post, as last fetched. */
    public ArrayList<Integer> getViewedMemberListFromDB(int postId) {
        ArrayList<Integer> ids = new ArrayList<>();
        // The column holds ids joined with commas by updateViewedMembersList. Both null (never
        // fetched) and an empty string give an empty list.
        String list = queryString("SELECT " + POST_VIEWED_MEMBER_LIST + " FROM " + TABLE_POST + " WHERE " + POST_ID + "=?", postId);
        if (list != null) {
            for (String id : list.split(",")) {
                // Blank pieces are skipped; a piece that is not a number makes parseInt throw
                // NumberFormatException.
                if (!id.trim().isEmpty()) ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    public void updateViewedMembersList(int postId, GetViewedUsersResponse response) {
        // Ids are joined with commas and no spaces, so [4, 7, 9] becomes "4,7,9". A null user list
        // stores an empty string, replacing the earlier list.
        StringBuilder list = new StringBuilder();
        if (response.getUsers() != null) {
            for (Integer id : response.getUsers()) {
                if (list.length() > 0) list.append(',');
                list.append(id);
            }
        }
        ContentValues values = new ContentValues();
        values.put(POST_VIEWED_MEMBER_LIST, list.toString());
        updatePost(postId, values);
    }

    // ---------------------------------------------------------------- responses

    /**
     * Stores or replaces a user's response to a post. A first response from someone else raises
     * the post's and the group's new-response counters.
     */
    public void addResponseToDB(int postId, int serverResponseId, MemberResponse response, boolean isMine) {
        // This is checked before the write, because after the replace the row would always exist.
        // A user's first response to the post counts as new; a changed answer does not.
        boolean isNew = !exists("SELECT 1 FROM " + TABLE_RESPONSE + " WHERE " + RESPONSE_POST_ID + "=? AND "
                + RESPONSE_USER_ID + "=?", postId, response.getUser_id());
        ContentValues values = new ContentValues();
        values.put(RESPONSE_ID, serverResponseId);
        values.put(RESPONSE_POST_ID, postId);
        values.put(RESPONSE_USER_ID, response.getUser_id());
        // skipped and isCorrect are stored as the model's int flags.
        values.put(RESPONSE_SKIPPED, response.isSkipped());
        values.put(RESPONSE_IS_CORRECT, response.getIsCorrect());
        // A null answer is stored as SQL NULL and read back as a null userResponse.
        values.put(RESPONSE_DATA, response.getUserResponse() == null ? null : gson.toJson(response.getUserResponse()));
        values.put(RESPONSE_IS_MINE, isMine ? 1 : 0);
        // CONFLICT_REPLACE replaces a row that clashes on a unique key instead of failing, so a
        // resubmitted answer overwrites the stored one.
        db().insertWithOnConflict(TABLE_RESPONSE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Both isMine and the current user id are checked, so the current user's own response
        // never raises the counters even when isMine is false. For example, a first response from
        // user 8 while the current user is 5 raises the post count by 1 and the group count by 1.
        if (isNew && !isMine && response.getUser_id() != sharedPreferenceHelper.get_USER_ID()) {
            db().execSQL("UPDATE " + TABLE_POST + " SET " + POST_NEW_RESPONSE_COUNT + " = IFNULL(" + POST_NEW_RESPONSE_COUNT
                    + ",0) + 1 WHERE " + POST_ID + " = ?", new Object[]{postId});
            addToGroupCounter(getPostGroupId(postId), GROUP_NEW_RESPONSE_COMMENT_COUNT, 1);
        }
    }

    private ArrayList<MemberResponse> queryResponses(String selection, Object... values) {
        ArrayList<MemberResponse> responses = new ArrayList<>();
        // selection is appended after WHERE as written, so callers pass r.-qualified columns with
        // bound values. The LEFT JOIN keeps responses from users with no name row and gives them a
        // null userName.
        Cursor c = db().rawQuery("SELECT r.*, u." + USER_NAME + " FROM " + TABLE_RESPONSE + " r LEFT JOIN " + TABLE_USER
                + " u ON u." + USER_ID + " = r." + RESPONSE_USER_ID + " WHERE " + selection, args(values));
        try {
            while (c.moveToNext()) {
                MemberResponse r = new MemberResponse();
                r.setServerResponseId(c.getInt(c.getColumnIndexOrThrow(RESPONSE_ID)));
                r.setServerPostId(c.getInt(c.getColumnIndexOrThrow(RESPONSE_POST_ID)));
                r.setUser_id(c.getInt(c.getColumnIndexOrThrow(RESPONSE_USER_ID)));
                r.setUserName(c.getString(c.getColumnIndexOrThrow(USER_NAME)));
                r.setSkipped(c.getInt(c.getColumnIndexOrThrow(RESPONSE_SKIPPED)));
                r.setIsCorrect(c.getInt(c.getColumnIndexOrThrow(RESPONSE_IS_CORRECT)));
                String data = c.getString(c.getColumnIndexOrThrow(RESPONSE_DATA));
                if (data != null) r.setUserResponse(gson.fromJson(data, UserResponse.class));
                responses.add(r);
            }
        } finally {
            c.close();
        }
        return responses;
    }

    /** Null when the user has not responded to the post. */
    public MemberResponse getMyResponseFromDB(int postId, int userId) {
        ArrayList<MemberResponse> responses = queryResponses("r." + RESPONSE_POST_ID + "=? AND r." + RESPONSE_USER_ID + "=?", postId, userId);
        return responses.isEmpty() ? null : responses.get(0);
    }

    /** Every stored response to the post (never null). */
    public ArrayList<MemberResponse> getMemberResponsesFromDB(int postId) {
        return queryResponses("r." + RESPONSE_POST_ID + "=?", postId);
    }

    // ---------------------------------------------------------------- comments

    /** Stores a comment; -1 when it is already stored (same server id, or same author and time). */
    public long addCommentToDB(Comment comment) {
        // When the server id is above 0, that id alone decides; otherwise post, author and
        // timestamp must all match. For example, two comments without server ids by one user on
        // one post at the same timestamp are stored only once, as the first.
        boolean stored = comment.getServerCommentId() > 0
                ? exists("SELECT 1 FROM " + TABLE_COMMENT + " WHERE " + COMMENT_SERVER_ID + "=?", comment.getServerCommentId())
                : exists("SELECT 1 FROM " + TABLE_COMMENT + " WHERE " + COMMENT_POST_ID + "=? AND " + COMMENT_USER_ID + "=? AND "
                + COMMENT_SERVER_TIMESTAMP + "=?", comment.getServerPostId(), comment.getUserId(), comment.getServerTimestamp());
        if (stored) return -1;
        ContentValues values = new ContentValues();
        // A server id that is missing is stored as given (0 or less), so later comments without
        // one fall to the second duplicate check.
        values.put(COMMENT_SERVER_ID, comment.getServerCommentId());
        values.put(COMMENT_POST_ID, comment.getServerPostId());
        values.put(COMMENT_GROUP_ID, comment.getGroupId());
        values.put(COMMENT_USER_ID, comment.getUserId());
        values.put(COMMENT_USER_NAME, comment.getCommentUserName());
        values.put(COMMENT_TYPE, comment.getCommentType());
        // Null content leaves the text and image columns NULL.
        if (comment.getCommentContent() != null) {
            values.put(COMMENT_TEXT, comment.getCommentContent().getCommentText());
            values.put(COMMENT_IMAGE_URL, comment.getCommentContent().getImageURL());
        }
        values.put(COMMENT_COMMENTED_AS, comment.getCommentedAs());
        values.put(COMMENT_SERVER_TIMESTAMP, comment.getServerTimestamp());
        values.put(COMMENT_IS_NEW, comment.getIsNew());
        // A failed insert also returns -1, which callers cannot tell apart from a duplicate.
        return db().insert(TABLE_COMMENT, null, values);
    }

    /**
     * Stores comments of a post. On an incremental sync, comments by others are stored as new and
     * raise the post's and the group's new-comment counters.
     */
    public void addCommentstoDB(int postId, ArrayList<Comment> comments, boolean incremental, int myUserId) {
        // A null list does nothing. The group id is read once, before the loop, and is 0 when the
        // post is not stored.
        if (comments == null) return;
        int groupId = getPostGroupId(postId);
        for (Comment comment : comments) {
            // Every comment is tied to postId, overriding whatever post id it came with.
            comment.setServerPostId(postId);
            // A full sync stores every comment as seen; an incremental sync flags only other
            // users' comments.
            boolean isNew = incremental && comment.getUserId() != myUserId;
            comment.setIsNew(isNew ? 1 : 0);
            // The user name and counters are updated only for comments actually inserted, so a
            // comment sent again is not counted twice.
            if (addCommentToDB(comment) != -1) {
                addMemberToDB(comment.getUserId(), comment.getCommentUserName());
                if (isNew) bubbleNewResponseAndCommentCount(postId, groupId);
            }
        }
    }

    /** Comments of the post, oldest first. */
    public ArrayList<Comment> getCommentsFromDB(int postId) {
        ArrayList<Comment> comments = new ArrayList<>();
        // Sorted by timestamp, with the local row id breaking ties, so comments with the same
        // server time keep their insert order.
        Cursor c = db().query(TABLE_COMMENT, null, COMMENT_POST_ID + "=?", args(postId), null, null,
                COMMENT_SERVER_TIMESTAMP + " ASC, " + COMMENT_ID + " ASC");
        try {
            while (c.moveToNext()) {
                Comment cm = new Comment();
                cm.setServerCommentId(c.getInt(c.getColumnIndexOrThrow(COMMENT_SERVER_ID)));
                cm.setServerPostId(c.getInt(c.getColumnIndexOrThrow(COMMENT_POST_ID)));
                cm.setGroupId(c.getInt(c.getColumnIndexOrThrow(COMMENT_GROUP_ID)));
                cm.setUserId(c.getInt(c.getColumnIndexOrThrow(COMMENT_USER_ID)));
                cm.setCommentUserName(c.getString(c.getColumnIndexOrThrow(COMMENT_USER_NAME)));
                cm.setCommentType(c.getInt(c.getColumnIndexOrThrow(COMMENT_TYPE)));
                // The content object is always built, with null text or URL where those columns
                // are NULL.
                CommentContent content = new CommentContent();
                content.setCommentText(c.getString(c.getColumnIndexOrThrow(COMMENT_TEXT)));
                content.setImageURL(c.getString(c.getColumnIndexOrThrow(COMMENT_IMAGE_URL)));
                cm.setCommentContent(content);
                cm.setCommentedAs(c.getInt(c.getColumnIndexOrThrow(COMMENT_COMMENTED_AS)));
                cm.setServerTimestamp(c.getLong(c.getColumnIndexOrThrow(COMMENT_SERVER_TIMESTAMP)));
                cm.setIsNew(c.getInt(c.getColumnIndexOrThrow(COMMENT_IS_NEW)));
                comments.add(cm);
            }
        } finally {
            c.close();
        }
        return comments;
    }

    // ---------------------------------------------------------------- sync times

    private static final String SYNC_WHERE = SYNC_TYPE + "=? AND " + SYNC_GROUP_ID + "=? AND " + SYNC_POST_ID + "=? AND "
            + SYNC_EXTRA + "=?";

    /** 0 when nothing was synced yet for this key. */
    public int get_last_sync_time(String type, int groupId, int postId, int extra) {
        // All four values must match. A group-level time and a post-level time differ by postId,
        // so they are kept apart; each value is bound as text through args.
        return queryInt("SELECT " + SYNC_TIME + " FROM " + TABLE_SYNC + " WHERE " + SYNC_WHERE, type, groupId, postId, extra);
    }

    public void add_last_sync_time(String type, int groupId, int postId, int extra, int time) {
        ContentValues values = new ContentValues();
        values.put(SYNC_TYPE, type);
        values.put(SYNC_GROUP_ID, groupId);
        values.put(SYNC_POST_ID, postId);
        values.put(SYNC_EXTRA, extra);
        values.put(SYNC_TIME, time);
        // CONFLICT_REPLACE replaces a row that clashes on a unique key of the table instead of
        // failing.
        db().insertWithOnConflict(TABLE_SYNC, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------- notification messages

    public void addNotificationMessageToDB(String message) {
        ContentValues values = new ContentValues();
        values.put(NOTIF_MSG_STRING, message);
        db().insert(TABLE_NOTIFICATION, null, values);
    }

    /** Stored messages, oldest first; null when there are none. */
    public String[] getGroupNotificationMessagesFromDB() {
        Cursor c = db().query(TABLE_NOTIFICATION, new String[]{NOTIF_MSG_STRING}, null, null, null, null, NOTIF_MSG_ID + " ASC");
        try {
            // Returns null rather than an empty array when nothing is stored, so callers must
            // check for null.
            if (c.getCount() == 0) return null;
            String[] messages = new String[c.getCount()];
            // The array is sized from getCount before the cursor is walked, so it has exactly one
            // slot per row.
            for (int i = 0; c.moveToNext(); i++) messages[i] = c.getString(0);
            return messages;
        } finally {
            c.close();
        }
    }

    public void clearGroupNotificationMessages() {
        // Deletes every stored message, with no condition.
        db().delete(TABLE_NOTIFICATION, null, null);
    }
}
