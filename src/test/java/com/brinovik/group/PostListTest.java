/*
 * Tests the group post-list screen end to end under Robolectric, with the app signed in and a
 * backend reached through Backend, where new users can join, post and remove members. Each test
 * builds groups and posts on the server, either as the app's own user or as new users, then
 * returns to the app and taps, long-presses or refreshes list rows. It then checks the screen, the
 * local GroupDatabaseManager store and the server. Paging, opening a post, the long-press actions
 * and the member's action bar each get their own test. items, openGroup and texts are
 * package-visible static helpers that read the dialog on top, open a group by name and list the
 * post texts shown.
 */
package com.brinovik.group;

import static com.brinovik.group.GroupUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.group.groupmodel.Post;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.post.ManagerPostDetailActivity;
import com.brinovik.group.post.MemberPostDetailActivity;
import com.brinovik.group.post.PostlistFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The post list of a group: paging, sync, opening posts, long-press actions, the member's action bar. */
@RunWith(AppTestRunner.class)
public class PostListTest {

    /**
     * Twelve notes make every paging path show: the first visit syncs ten, database pages of five
     * reach those ten, and the last two must come from the server.
     */
    @Test
    public void postsFromDatabaseFiveAtATimeSyncedAndPreviousFromServer() {
        Activity groups = openGroups();
        // Calls made through me act as the user the app is signed in as, so the groups created
        // here are the app user's own.
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Busy Group");
        // This group gets no posts and is only used to check the empty-list text.
        me.createGroup("Quiet Group");
        Backend uma = Backend.newUser("Uma Devi");
        // The second user joins with the group's code so its twelve notes land in the busy group.
        uma.post("/api/joinGroup.json", "group_code", me.code(gid));
        for (int i = 1; i <= 12; i++) uma.message(gid, "Note " + i);
        comeBack();

        ListView posts = openGroup(groups, "Quiet Group").findViewById(R.id.post_list_view);
        // The empty text is not inside the ListView but in the view two levels up, so it is looked
        // up from there.
        TextView empty = ((View) posts.getParent().getParent()).findViewById(R.id.emptyText);
        assertTrue(empty.isShown());
        assertEquals("No posts yet. Tap + to write the first post of this group.", empty.getText().toString());
        back();

        // the first visit syncs the ten newest; the next one shows five from the database
        posts = openGroup(groups, "Busy Group").findViewById(R.id.post_list_view);
        // posts is reassigned later, so the lambda needs this effectively final copy.
        ListView first = posts;
        AppDriver.waitFor(() -> texts(first).size() == 10);
        back();
        posts = openGroup(groups, "Busy Group").findViewById(R.id.post_list_view);
        // On the second visit only five rows are shown, newest first: Note 12 down to Note 8.
        assertEquals(List.of("Note 12", "Note 11", "Note 10", "Note 9", "Note 8"), texts(posts));
        TextView footer = posts.getRootView().findViewById(R.id.get_previous_post);
        // The first footer tap reads the next five from the database at once, so no wait is needed
        // before checking ten rows.
        footer.performClick();
        assertEquals(10, texts(posts).size());
        // The database holds only the ten synced notes, so the second tap must fetch Note 2 and
        // Note 1 from the server. The footer hides once nothing older is left.
        footer.performClick();
        // Another effectively final alias, reused by every later lambda in this test.
        ListView list = posts;
        AppDriver.waitFor(() -> texts(list).size() == 12);
        assertEquals(List.of("Note 2", "Note 1"), texts(posts).subList(10, 12));
        assertEquals(View.GONE, footer.getVisibility());

        // synced on resume and on swipe-to-refresh, newest on top
        uma.message(gid, "Fresh news");
        // Returning to the screen pulls the new post, which goes on top and is marked NEW.
        comeBack();
        AppDriver.waitFor(() -> texts(list).get(0).equals("Fresh news"));
        assertTrue(rowTexts(list, 0).contains("NEW"));
        uma.message(gid, "Swiped in");
        // The refresh indicator is switched on by hand and onRefresh is called directly. The wait
        // needs both the indicator cleared and the newest post on top, so it proves the refresh
        // finished.
        PostlistFragment tab = MembersTest.fragment((FragmentActivity) posts.getContext(), PostlistFragment.class);
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        tab.onRefresh();
        AppDriver.waitFor(() -> !swipe.isRefreshing() && texts(list).get(0).equals("Swiped in"));
    }

    /**
     * The detail screen depends on the user's role in the group. The creator gets the manager
     * screen with role 1, and a member who joined gets the member screen with role 3.
     */
    @Test
    public void ownersOpenManagerDetailMembersMemberDetail() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int mine = me.createGroup("Owner Posts");
        int mineFirst = me.message(mine, "Owner hello");
        Backend vino = Backend.newUser("Vino");
        int theirs = vino.createGroup("Member Posts");
        // The app's user joins the other user's group, so in that group it is only a member.
        me.post("/api/joinGroup.json", "group_code", vino.code(theirs));
        int theirFirst = vino.message(theirs, "Welcome in");
        comeBack();
        Activity manager = openGroup(groups, "Owner Posts");
        ListView posts = manager.findViewById(R.id.post_list_view);
        tap(posts, row(posts, "Owner hello"));
        // The intent is only recorded by Robolectric and not launched, so its target and extras
        // can be read directly.
        Intent open = shadowOf(manager).getNextStartedActivity();
        assertEquals(ManagerPostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(mineFirst, open.getIntExtra("post_id", 0));
        assertEquals(mine, open.getIntExtra("group_id", 0));
        assertEquals(1, open.getIntExtra("my_role", 0));
        back();
        Activity member = openGroup(groups, "Member Posts");
        ListView memberPosts = member.findViewById(R.id.post_list_view);
        tap(memberPosts, row(memberPosts, "Welcome in"));
        open = shadowOf(member).getNextStartedActivity();
        assertEquals(MemberPostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(theirFirst, open.getIntExtra("post_id", 0));
        assertEquals(3, open.getIntExtra("my_role", 0));
    }

    /**
     * Long-press menus differ by author: the app user's own post has no Remove entry, while
     * another member's post has it. Each action is confirmed and then checked in the local
     * database and on the server.
     */
    @Test
    public void longPressForwardsClosesRemindsAndRemoves() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Action Group");
        // The second group only serves as the forward target.
        int other = me.createGroup("Other Group");
        Backend wasim = Backend.newUser("Wasim");
        wasim.post("/api/joinGroup.json", "group_code", me.code(gid));
        // theirs is the server id of the other member's post, used later to query the local
        // database and the server.
        int theirs = wasim.message(gid, "Bring books");
        me.message(gid, "Exam on Friday");
        comeBack();
        ListView posts = openGroup(groups, "Action Group").findViewById(R.id.post_list_view);
        longPress(posts, row(posts, "Exam on Friday"));
        assertEquals(List.of("Forward", "Close for comments", "Send reminder"), items());
        dialog().dismiss();

        longPress(posts, row(posts, "Bring books"));
        assertEquals(List.of("Forward", "Close for comments", "Send reminder", "Remove"), items());
        pick("Forward");
        AlertDialog select = (AlertDialog) dialog();
        // The group the post already belongs to is left out of the forward picker.
        assertFalse(items().contains("Action Group"));
        // The target is picked by its position in the dialog's list and confirmed with the
        // positive button. settle then lets the forward call finish before the toast is read.
        shadowOf(select).clickOnItem(items().indexOf("Other Group"));
        select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Successfully forwarded to Other Group", ShadowToast.getTextOfLatestToast());
        // The forwarded copy keeps the original text, and the local database holds exactly one
        // post id for the target group.
        JsonArray forwarded = me.get("/api/getPost.json", "group_id", "" + other, "last_sync_time", "0").getAsJsonArray("posts");
        assertEquals("Bring books", forwarded.get(0).getAsJsonObject().getAsJsonObject("post_content").get("post_text").getAsString());
        GroupDatabaseManager db = new GroupDatabaseManager(groups);
        assertEquals(1, db.getGroupPostIdsChronological(other).size());

        longPress(posts, row(posts, "Bring books"));
        pick("Close for comments");
        assertEquals("Want to close comments for this post?", message(dialog()));
        yes();
        settle();
        assertEquals(userId(groups), db.getCommentsClosedBy(theirs));
        // The row is rendered again through the adapter so the closed-comments marker reflects the
        // new state.
        assertEquals(View.VISIBLE, posts.getAdapter().getView(row(posts, "Bring books"), null, posts).findViewById(R.id.row_comment_closed).getVisibility());
        longPress(posts, row(posts, "Bring books"));
        // Once comments are closed, Close for comments is dropped from the menu.
        assertEquals(List.of("Forward", "Send reminder", "Remove"), items());
        pick("Send reminder");
        assertEquals("Want to send a reminder for this post?", message(dialog()));
        yes();
        settle();
        assertEquals("Reminder sent successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(userId(groups), db.getPostDetails(theirs).getRemindedBy());
        // Both closedBy and remindedBy on the server hold the app user's id after the two actions.
        JsonObject served = me.get("/api/getPostDetails.json", "group_id", "" + gid, "post_id", "" + theirs).getAsJsonObject("post");
        assertEquals(userId(groups), served.get("closedBy").getAsInt());
        assertEquals(userId(groups), served.get("remindedBy").getAsInt());

        longPress(posts, row(posts, "Bring books"));
        pick("Remove");
        assertEquals("Want to remove this post?", message(dialog()));
        yes();
        settle();
        assertEquals("post deleted successfully", ShadowToast.getTextOfLatestToast());
        // After removal the row is gone, the local record is null, and the server answers status
        // 412 for that post.
        assertEquals(-1, find(posts, "Bring books"));
        assertNull(db.getPostDetails(theirs));
        assertEquals(412, me.get("/api/getPostDetails.json", "group_id", "" + gid, "post_id", "" + theirs).get("status").getAsInt());
    }

    /**
     * A member's action bar shows the group name. The left icon finishes the screen, and the right
     * icon asks to exit the group. After exiting, the membership status is 2 both locally and on
     * the server, and the group list shows Exited.
     */
    @Test
    public void memberActionBarGoesBackAndExitsGroup() {
        Activity groups = openGroups();
        Backend xavier = Backend.newUser("Xavier");
        int gid = xavier.createGroup("Exit Group");
        // Joining another user's group makes the app user a plain member, which the member action
        // bar needs.
        Backend.as(token(groups)).post("/api/joinGroup.json", "group_code", xavier.code(gid));
        comeBack();
        Activity member = openGroup(groups, "Exit Group");
        assertEquals("Exit Group", ((TextView) member.findViewById(R.id.action_title)).getText().toString());
        member.findViewById(R.id.action_left_icon).performClick();
        assertTrue(member.isFinishing());
        back();
        // The left icon finished the screen, so the group is opened again to reach the exit
        // button.
        member = openGroup(groups, "Exit Group");
        member.findViewById(R.id.action_right_icon).performClick();
        assertEquals("Want to exit from this group?", message(dialog()));
        yes();
        settle();
        assertEquals("exited from group", ShadowToast.getTextOfLatestToast());
        assertTrue(member.isFinishing());
        assertEquals(2, new GroupDatabaseManager(groups).getGroup(gid).getMembershipStatus());
        assertEquals(2, MembersTest.serverMember(xavier, gid, userId(groups)).get("membershipStatus").getAsInt());
        back();
        ListView list = groups.findViewById(R.id.group_listview);
        assertTrue(rowTexts(list, row(list, "Exit Group")).contains("Exited"));
    }

    /**
     * The server drops the member while the local database still shows them as active. Opening the
     * group then finishes the screen with a toast and stores status 3, and the group list row
     * shows Removed.
     */
    @Test
    public void removedMemberIsSentBackFromThePostList() {
        Activity groups = openGroups();
        Backend yamuna = Backend.newUser("Yamuna");
        int gid = yamuna.createGroup("Strict Group");
        Backend.as(token(groups)).post("/api/joinGroup.json", "group_code", yamuna.code(gid));
        comeBack();
        ListView list = groups.findViewById(R.id.group_listview);
        // The row is looked up first so the group is already listed in the app before the server
        // removes the member.
        row(list, "Strict Group");
        yamuna.post("/api/removeMemberFromGroup.json", "group_id", "" + gid, "member_user_id", "" + userId(groups));
        Activity member = openGroup(groups, "Strict Group");
        AppDriver.waitFor(member::isFinishing);
        assertEquals("You are not an active member of this group", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new GroupDatabaseManager(groups).getGroup(gid).getMembershipStatus());
        back();
        assertTrue(rowTexts(list, row(list, "Strict Group")).contains("Removed"));
    }

    /** The entries of the list dialog on top. */
    static List<String> items() {
        // Reads the list of the most recent AlertDialog. String.valueOf turns each adapter item
        // into the text that is compared.
        ListView items = ((AlertDialog) dialog()).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) out.add(String.valueOf(items.getAdapter().getItem(i)));
        return out;
    }

    /**
     * Taps the named row in the group list and returns the activity that tap started.
     */
    static Activity openGroup(Activity groups, String name) {
        ListView list = groups.findViewById(R.id.group_listview);
        tap(list, row(list, name));
        return next(groups);
    }

    /** The post texts the list shows, top first. */
    static List<String> texts(ListView posts) {
        List<String> out = new ArrayList<>();
        // Returns an empty list while no adapter is set, so waitFor predicates can poll before the
        // list is filled.
        if (posts.getAdapter() == null) return out;
        for (int i = 0; i < posts.getAdapter().getCount(); i++) {
            Object item = posts.getAdapter().getItem(i);
            // Only Post items are counted. Any other adapter item is skipped, so the result holds
            // post texts only.
            if (item instanceof Post) out.add(((Post) item).getPost_content().getPost_text());
        }
        return out;
    }
}
