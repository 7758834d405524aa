/*
 * Checks that group push messages make the app fetch a change made by another user and show it on
 * the screen that is open. Each test signs in and opens My Groups through GroupUi, then uses
 * Backend users to change a group on the server as other members would. deliver, taken from
 * PushMessagesTest, hands the app a message with a gcm_type and ids, and AppDriver.waitFor polls
 * until the open list, post, badge or notification shows the change. finishCalls runs before each
 * server change, so what appears afterwards follows the push rather than the screen's own first
 * load.
 */
package com.brinovik.group;

import static com.brinovik.ahaguru.utility.PushMessagesTest.deliver;
import static com.brinovik.ahaguru.utility.PushMessagesTest.notification;
import static com.brinovik.group.GroupUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.group.post.PostDetailTest;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Group events pushed to the app: the change made by another user is fetched and the open group screens show it. */
@RunWith(AppTestRunner.class)
public class GroupPushMessagesTest {

    @Test
    public void newPostShowsOnTheOpenPostList() {
        Activity groups = openGroups();
        // Uses the app's own token, so the server sees the signed-in user acting from another
        // device.
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Push Posts");
        Backend uma = MembersTest.join("Uma", gid, me);
        // Restarting My Groups lets it sync the group made over HTTP, so openGroup can find its
        // row.
        comeBack();
        ListView posts = PostListTest.openGroup(groups, "Push Posts").findViewById(R.id.post_list_view);
        AppDriver.finishCalls();
        uma.message(gid, "Test on Monday");
        // The message carries only the type and the group id; the post's text has to be fetched
        // from the server.
        deliver("gcm_type", "16", "group_id", "" + gid);
        // Equality with a one-item list also fails if the post shows twice.
        AppDriver.waitFor(() -> PostListTest.texts(posts).equals(List.of("Test on Monday")));
    }

    @Test
    public void promotionShowsTheOverlayAndRoleAndStatusChangesAreNotified() {
        Activity groups = openGroups();
        Backend vino = Backend.newUser("Vino");
        int gid = vino.createGroup("Promoted Group");
        Backend.as(token(groups)).post("/api/joinGroup.json", "group_code", vino.code(gid));
        // The owner sets the signed-in user's role to 2 on the server before the message reports
        // the same value in curr_val.
        vino.post("/api/updateUserrole.json", "group_id", "" + gid, "user_role", "2", "user_id", "" + userId(groups));
        deliver("gcm_type", "18", "group_id", "" + gid, "curr_val", "2");
        // The promotion overlay is added to My Groups when the message arrives; it lists each
        // group name followed by a newline.
        AppDriver.waitFor(() -> groups.findViewById(R.id.group_names) != null);
        assertEquals("Promoted Group\n", ((TextView) groups.findViewById(R.id.group_names)).getText().toString());
        // The promotion is one line of notification id 2, prefixed with the group's name.
        assertEquals(List.of("Promoted Group: You are now Manager in Promoted Group"), shadowOf(notification(2)).getTextLines());

        vino.post("/api/removeMemberFromGroup.json", "group_id", "" + gid, "member_user_id", "" + userId(groups));
        deliver("gcm_type", "17", "group_id", "" + gid, "curr_val", "3");
        // The removal is added as a second line to the same notification, so the wait is on the
        // line count.
        AppDriver.waitFor(() -> shadowOf(notification(2)).getTextLines().size() == 2);
        assertEquals("Promoted Group: You have been removed from Promoted Group", shadowOf(notification(2)).getTextLines().get(1));
    }

    @Test
    public void newCommentShowsOnTheOpenPost() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Push Comments");
        int pid = me.message(gid, "Bring your books");
        Backend ravi = MembersTest.join("Ravi", gid, me);
        comeBack();
        Activity group = PostListTest.openGroup(groups, "Push Comments");
        ListView posts = group.findViewById(R.id.post_list_view);
        tap(posts, row(posts, "Bring your books"));
        Activity post = next(group);
        AppDriver.finishCalls();
        ravi.postJson("/api/sendComments.json", "{\"serverPostId\":" + pid + ",\"groupId\":" + gid
                + ",\"commentType\":1,\"commentContent\":{\"commentText\":\"Which ones?\"}}");
        // The comment message names both group and post, so the open post screen can fetch its new
        // comments.
        deliver("gcm_type", "19", "group_id", "" + gid, "post_id", "" + pid);
        AppDriver.waitFor(() -> PostDetailTest.texts(post).contains("Which ones?"));
    }

    @Test
    public void newMemberShowsOnTheOpenMembersTab() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Push Members");
        ListView members = MembersTest.openMembers(groups, "Push Members");
        // Waits until the list holds only the owner, so the new member's row can only come from
        // the push.
        AppDriver.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1);
        Backend esha = MembersTest.join("Esha", gid, me);
        // Carries the new member's server id taken from the Backend that joined.
        deliver("gcm_type", "20", "group_id", "" + gid, "user_id", "" + esha.id);
        AppDriver.waitFor(() -> MembersTest.names(members).contains("Esha"));
    }

    @Test
    public void reminderRaisesMyGroupsCounterAndShowsOnTheOpenPost() {
        Activity groups = openGroups();
        Backend vino = Backend.newUser("Vino");
        int gid = vino.createGroup("Reminded Group");
        Backend.as(token(groups)).post("/api/joinGroup.json", "group_code", vino.code(gid));
        int pid = vino.message(gid, "Fees due Friday");
        comeBack();
        Activity group = PostListTest.openGroup(groups, "Reminded Group");
        ListView posts = group.findViewById(R.id.post_list_view);
        tap(posts, row(posts, "Fees due Friday"));
        Activity post = next(group);
        AppDriver.finishCalls();
        vino.post("/api/ResendOrRemindPost.json", "group_id", "" + gid, "post_id", "" + pid);
        deliver("gcm_type", "21", "group_id", "" + gid, "post_id", "" + pid);
        // Matches a prefix because the line goes on after the poster's name.
        AppDriver.waitFor(() -> PostDetailTest.texts(post).stream().anyMatch(t -> t.startsWith("Reminded by Vino on ")));

        // Two steps back: from the post to the group, then to My Groups.
        back();
        back();
        ListView list = groups.findViewById(R.id.group_listview);
        // The first reminder arrived while its post was open, so the group's badge stays hidden.
        assertEquals(android.view.View.GONE, counter(list, "Reminded Group").getVisibility());
        vino.post("/api/ResendOrRemindPost.json", "group_id", "" + gid, "post_id", "" + pid);
        deliver("gcm_type", "21", "group_id", "" + gid, "post_id", "" + pid);
        // A second reminder while My Groups is showing makes the badge read "1".
        AppDriver.waitFor(() -> "1".equals(counter(list, "Reminded Group").getText().toString()));
    }

    /** The new-items badge of the group's row in My Groups. */
    private static TextView counter(ListView groups, String group) {
        // Builds a fresh row view from the adapter (null convertView), so the badge reflects the
        // adapter's current data rather than a row already drawn.
        return groups.getAdapter().getView(row(groups, group), null, groups).findViewById(R.id.row_counter);
    }
}
