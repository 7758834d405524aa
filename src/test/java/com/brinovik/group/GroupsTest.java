/*
 * Exercises My Groups end to end. Each test signs in and opens the list through GroupUi, makes
 * changes on the server through Backend users, then restarts the screen with comeBack or taps and
 * long-presses rows. It checks three records of the same state: the row texts built by the list's
 * adapter, the groups GroupDatabaseManager has stored, and the server's replies to
 * getGroupDetails. The list updates asynchronously, so checks go through row, settle and
 * AppDriver.waitFor, which wait until a row shows a text or a progress dialog closes. The helpers
 * at the end drive the join dialog, read a share chooser, count matching rows and read the tab
 * strip of the group screen.
 */
package com.brinovik.group;

import static com.brinovik.group.GroupUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.SignInActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.groupmodel.Group;
import com.brinovik.group.home.ManagerDetailActivity;
import com.brinovik.group.home.MemberDetailActivity;
import com.brinovik.group.localstorage.GroupDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My Groups: the list, opening a group, create, join, rename, delete, exit, re-join, share, promotion overlay. */
@RunWith(AppTestRunner.class)
public class GroupsTest {

    @Test
    public void myGroupsShowsStoredGroupsSyncedFromServer() {
        Activity groups = openGroups();
        ListView list = groups.findViewById(R.id.group_listview);
        Backend owner = Backend.newUser("Kavya Iyer");
        int gid = owner.createGroup("Astronomy Circle");
        // the signed-in user joins on another device; My Groups picks it up from the server
        Backend.as(token(groups)).post("/api/joinGroup.json", "group_code", owner.code(gid));
        comeBack();
        int row = row(list, "Astronomy Circle");
        assertTrue(rowTexts(list, row).toString(), rowTexts(list, row).contains("Kavya Iyer"));
        // A user who joined by code is stored with role 3.
        assertEquals(3, new GroupDatabaseManager(groups).getMyRole(gid));
        // offline, the list is rebuilt from the database; back online, the server's rename arrives
        owner.post("/api/updateGroup.json", "group_id", "" + gid, "group_name", "Star Gazers");
        ConnectivityManager cm = (ConnectivityManager) groups.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app treats itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Object before = list.getAdapter();
        comeBack();
        // A new adapter shows the list was rebuilt while offline; it still has the old name
        // because the rename lives only on the server.
        assertNotSame(before, list.getAdapter());
        assertTrue(find(list, "Astronomy Circle") >= 0);
        assertEquals(-1, find(list, "Star Gazers"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the restart fetches the rename.
        comeBack();
        row(list, "Star Gazers");
        // The rename is also written to the database, not only shown.
        assertEquals("Star Gazers", new GroupDatabaseManager(groups).getGroupName(gid));
    }

    @Test
    public void lastGroupGoneLeavesTheEmptyList() {
        // A user with no groups, so the empty-list text shows at first.
        Activity groups = openGroups("group.newcomer", "1470");
        TextView empty = groups.findViewById(R.id.emptyText);
        assertTrue(empty.isShown());
        Backend owner = Backend.newUser("Uday");
        int gid = owner.createGroup("Short Lived");
        join(groups, owner.code(gid));
        ListView list = groups.findViewById(R.id.group_listview);
        row(list, "Short Lived");
        assertFalse(empty.isShown());
        owner.post("/api/removeMemberFromGroup.json", "group_id", "" + gid, "member_user_id", "" + userId(groups));
        // The user is removed and the group deleted on the server, while the app's row stays until
        // the group is opened.
        owner.post("/api/deleteGroup.json", "group_id", "" + gid);
        Activity member = PostListTest.openGroup(groups, "Short Lived");
        // Opening the deleted group makes the screen finish itself and show a toast.
        AppDriver.waitFor(member::isFinishing);
        assertEquals("This group has been deleted", ShadowToast.getTextOfLatestToast());
        // Back on My Groups the row is gone and the empty text shows again.
        back();
        assertTrue(empty.isShown());
        assertEquals(-1, find(list, "Short Lived"));
        // A fresh join after the list emptied hides the empty text once more.
        join(groups, owner.code(owner.createGroup("Second Try")));
        row(list, "Second Try");
        assertFalse(empty.isShown());
    }

    @Test
    public void ownerOpensManagerScreenWithUnreadDotsMemberOpensPostList() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int owned = me.createGroup("Robotics Lab");
        Backend bala = Backend.newUser("Bala Murugan");
        int joined = bala.createGroup("Quiz Corner");
        me.post("/api/joinGroup.json", "group_code", bala.code(joined));
        comeBack();
        ListView list = groups.findViewById(R.id.group_listview);
        tap(list, row(list, "Robotics Lab"));
        // Tapping a group the user created opens ManagerDetailActivity, with the group id and role
        // 1 as extras.
        Activity manager = next(groups);
        assertEquals(ManagerDetailActivity.class, manager.getClass());
        assertEquals(owned, manager.getIntent().getIntExtra("group_id", 0));
        assertEquals(1, manager.getIntent().getIntExtra("my_role", 0));
        assertEquals("Robotics Lab", ((TextView) manager.findViewById(R.id.action_title)).getText().toString());
        assertEquals("Posts", tab(manager, 0).getText().toString());
        assertEquals("Members", tab(manager, 1).getText().toString());
        // No tab shows its unread dot on the first visit.
        assertFalse(dot(tab(manager, 0)) || dot(tab(manager, 1)));
        // this visit's member sync (the owner alone) is stored before anyone else joins
        row(manager.findViewById(R.id.member_list_view), new SharedPreferenceHelper(manager).get_USER_NAME());
        back();

        // a member joins and posts; the next visit syncs them, the one after shows the dots
        bala.post("/api/joinGroup.json", "group_code", me.code(owned));
        bala.postJson("/api/addPost.json", "{\"server_group_id\":" + owned + ",\"post_type\":1,\"post_content\":{\"post_text\":\"Hello all\"}}");
        // This second visit syncs the new post and member, and the checks below wait for both.
        tap(list, row(list, "Robotics Lab"));
        Activity second = next(groups);
        row(second.findViewById(R.id.post_list_view), "Hello all");
        row(second.findViewById(R.id.member_list_view), "Bala Murugan");
        back();
        // Waits until the group's row texts include "2" before the third visit.
        AppDriver.waitFor(() -> rowTexts(list, row(list, "Robotics Lab")).contains("2"));
        tap(list, row(list, "Robotics Lab"));
        Activity third = next(groups);
        assertTrue(dot(tab(third, 0)));
        assertTrue(dot(tab(third, 1)));
        // Opening the Members tab resets the stored new-member count to 0.
        tab(third, 1).performClick();
        AppDriver.idle();
        assertEquals(0, new GroupDatabaseManager(third).getGroup(owned).getNewMemberCount());
        back();

        tap(list, row(list, "Quiz Corner"));
        Activity member = next(groups);
        // A group the user joined opens MemberDetailActivity instead, with role 3.
        assertEquals(MemberDetailActivity.class, member.getClass());
        assertEquals(3, member.getIntent().getIntExtra("my_role", 0));
        assertEquals("Quiz Corner", ((TextView) member.findViewById(R.id.action_title)).getText().toString());
    }

    @Test
    public void createGroupNeedsNameAndTerms() {
        Activity groups = openGroups();
        // menu_item1 opens the create dialog with a name field and a terms checkbox.
        groups.findViewById(R.id.menu_item1).performClick();
        AlertDialog d = (AlertDialog) dialog();
        EditText name = d.findViewById(R.id.dialogEditText);
        CheckBox terms = d.findViewById(R.id.checkBox);
        name.setText("Maths Circle");
        // With the terms unchecked, a valid name is still refused.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Cannot create group without accepting terms and conditions", ShadowToast.getTextOfLatestToast());
        terms.setChecked(true);
        name.setText("  ");
        // A name of spaces is refused as empty, and the dialog stays open for another try.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter text", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        name.setText("Maths Circle");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = groups.findViewById(R.id.group_listview);
        List<String> row = rowTexts(list, row(list, "Maths Circle"));
        // The new row shows one member and the creator's own name.
        assertTrue(row.toString(), row.contains("1 Members") && row.contains("Meena Raman"));
        Group stored = null;
        // Finds the stored group by name; if none matched, stored stays null and the next line
        // throws.
        for (Group g : new GroupDatabaseManager(groups).getGroups_from_db()) if (g.getGroup_name().equals("Maths Circle")) stored = g;
        assertEquals(1, stored.getMyRole());
        // The row shows the stored group code after "Code: ".
        assertTrue(row.contains("Code: " + stored.getGroup_code()));
        // The server holds the same name under the stored server id.
        assertEquals("Maths Circle", Backend.as(token(groups)).get("/api/getGroupDetails.json", "group_id", "" + stored.getServer_group_id())
                .getAsJsonObject("group").get("group_name").getAsString());
    }

    @Test
    public void joinGroupByCodeHandlesRejoinAndDuplicate() {
        Activity groups = openGroups();
        Backend owner = Backend.newUser("Farah Khan");
        int gid = owner.createGroup("Debate Club");
        ListView list = groups.findViewById(R.id.group_listview);
        join(groups, "nosuchcode");
        // An unknown code gives a toast naming that code.
        assertEquals("There is no group with the code nosuchcode", ShadowToast.getTextOfLatestToast());
        // The code is accepted in lower case.
        join(groups, owner.code(gid).toLowerCase());
        List<String> row = rowTexts(list, row(list, "Debate Club"));
        assertTrue(row.toString(), row.contains("Farah Khan"));
        assertEquals(3, new GroupDatabaseManager(groups).getMyRole(gid));
        // The database keeps the code exactly as typed, here lower case.
        assertEquals(owner.code(gid).toLowerCase(), new GroupDatabaseManager(groups).getGroup(gid).getGroup_code());
        join(groups, owner.code(gid));
        assertEquals("You are already a member of Debate Club", ShadowToast.getTextOfLatestToast());
        // The refused second join adds no duplicate row.
        assertEquals(1, count(list, "Debate Club"));

        // exited, joining by the code again gives the group back its one row
        longPress(list, row(list, "Debate Club"));
        yes();
        // Waits for the exit request to finish before joining again.
        settle();
        join(groups, owner.code(gid));
        assertEquals(1, count(list, "Debate Club"));
        assertFalse(rowTexts(list, row(list, "Debate Club")).contains("Exited"));

        // removed by the owner, joining again asks the owner to let the user back in
        owner.post("/api/removeMemberFromGroup.json", "group_id", "" + gid, "member_user_id", "" + userId(groups));
        // The removal happens only on the server; the restart picks it up as "Removed".
        comeBack();
        AppDriver.waitFor(() -> rowTexts(list, row(list, "Debate Club")).contains("Removed"));
        join(groups, owner.code(gid));
        AppDriver.waitFor(() -> rowTexts(list, row(list, "Debate Club")).contains("Re-join requested"));
        // After a removal, joining becomes a request, stored as membership status 4.
        assertEquals(4, new GroupDatabaseManager(groups).getGroup(gid).getMembershipStatus());
    }

    @Test
    public void ownerRenamesAndDeletesOnlyWithoutOtherMembers() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Chess Squad");
        Backend ravi = Backend.newUser("Ravi Shankar");
        ravi.post("/api/joinGroup.json", "group_code", me.code(gid));
        comeBack();
        ListView list = groups.findViewById(R.id.group_listview);
        // For a group the user owns, a long press opens a list of actions.
        longPress(list, row(list, "Chess Squad"));
        pick("Edit Group name");
        assertEquals("Want to edit this group name?", message(dialog()));
        yes();
        AlertDialog rename = (AlertDialog) dialog();
        EditText name = rename.findViewById(R.id.dialogEditText);
        assertEquals("Chess Squad", name.getText().toString());
        // Pressing OK with the name unchanged is refused.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Provide new group name", ShadowToast.getTextOfLatestToast());
        name.setText("Chess Masters");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        row(list, "Chess Masters");
        assertEquals("Chess Masters", new GroupDatabaseManager(groups).getGroupName(gid));
        // The new name is in the database and on the server.
        assertEquals("Chess Masters", me.get("/api/getGroupDetails.json", "group_id", "" + gid).getAsJsonObject("group").get("group_name").getAsString());

        // once the Members tab has synced Ravi, deleting is refused
        tap(list, row(list, "Chess Masters"));
        // Opening the group lets its Members tab sync the member, which the delete check then
        // relies on.
        row(next(groups).findViewById(R.id.member_list_view), "Ravi Shankar");
        back();
        longPress(list, row(list, "Chess Masters"));
        pick("Delete Group");
        // Deletion is refused while a member is active; yes only closes the dialog.
        assertEquals("There are some active members in this group. You cannot delete this group.", message(dialog()));
        yes();

        ravi.post("/api/exitFromGroup.json", "group_id", "" + gid);
        tap(list, row(list, "Chess Masters"));
        ListView members = next(groups).findViewById(R.id.member_list_view);
        // The member's exit becomes visible only after the Members tab syncs again.
        AppDriver.waitFor(() -> rowTexts(members, row(members, "Ravi Shankar")).contains("Exited"));
        back();
        longPress(list, row(list, "Chess Masters"));
        pick("Delete Group");
        assertEquals("Want to delete this group?", message(dialog()));
        yes();
        // Deletion is asynchronous, so the wait covers both the toast and the row's removal.
        AppDriver.waitFor(() -> "group deleted successfully".equals(ShadowToast.getTextOfLatestToast())
                && find(list, "Chess Masters") == -1);
        // The group is also gone from the database.
        assertNull(new GroupDatabaseManager(groups).getGroup(gid));
        // The server answers with status 404 for the deleted group.
        assertEquals(404, me.get("/api/getGroupDetails.json", "group_id", "" + gid).get("status").getAsInt());
    }

    @Test
    public void managerDemotesSelf() {
        Activity groups = openGroups();
        Backend owner = Backend.newUser("Gita Rao");
        int gid = owner.createGroup("Science Fair");
        Backend.as(token(groups)).post("/api/joinGroup.json", "group_code", owner.code(gid));
        // The owner gives the signed-in user role 2 on the server.
        owner.post("/api/updateUserrole.json", "group_id", "" + gid, "user_role", "2", "user_id", "" + userId(groups));
        comeBack();
        ListView list = groups.findViewById(R.id.group_listview);
        // Waits until the row names the owner with "Owner: ", which the restart brings in.
        AppDriver.waitFor(() -> rowTexts(list, row(list, "Science Fair")).contains("Owner: Gita Rao"));
        longPress(list, row(list, "Science Fair"));
        // At role 2, a long press asks straight away whether to demote, with no action list.
        assertEquals("Do you want to demote yourself to Member in this group?", message(dialog()));
        yes();
        settle();
        List<String> row = rowTexts(list, row(list, "Science Fair"));
        // After demotion the row still names the owner, but without the "Owner: " prefix.
        assertTrue(row.toString(), row.contains("Gita Rao") && !row.contains("Owner: Gita Rao"));
        assertEquals(3, new GroupDatabaseManager(groups).getMyRole(gid));
        // Role 3 is stored in the database and reported by the server.
        assertEquals(3, Backend.as(token(groups)).get("/api/getGroupDetails.json", "group_id", "" + gid).getAsJsonObject("group").get("myRole").getAsInt());
    }

    @Test
    public void memberExitsRequestsRejoinAndDeletes() {
        Activity groups = openGroups();
        Backend owner = Backend.newUser("Hari Prasad");
        int gid = owner.createGroup("Art Studio");
        Backend.as(token(groups)).post("/api/joinGroup.json", "group_code", owner.code(gid));
        comeBack();
        ListView list = groups.findViewById(R.id.group_listview);
        longPress(list, row(list, "Art Studio"));
        assertEquals("Want to exit from this group?", message(dialog()));
        yes();
        settle();
        // A member's long press offers exit; the toast confirms it once the request finishes.
        assertEquals("exited from group", ShadowToast.getTextOfLatestToast());
        List<String> row = rowTexts(list, row(list, "Art Studio"));
        assertTrue(row.toString(), row.contains("Exited") && row.contains("Re-join request"));
        // An exit is stored as membership status 2, and the row offers a re-join request.
        assertEquals(2, new GroupDatabaseManager(groups).getGroup(gid).getMembershipStatus());
        // a row not in status 1 opens nothing
        tap(list, row(list, "Art Studio"));
        // The tap starts no activity.
        assertNull(shadowOf(groups).getNextStartedActivity());

        // The re-join button is clicked on a freshly built row view, which still carries the
        // adapter's click handler.
        View rowView = list.getAdapter().getView(row(list, "Art Studio"), null, list);
        rowView.findViewById(R.id.rejoin_request_button).performClick();
        assertEquals("Make re-join request?", message(dialog()));
        yes();
        settle();
        AppDriver.waitFor(() -> rowTexts(list, row(list, "Art Studio")).contains("Re-join requested"));
        // The request moves the status to 4.
        assertEquals(4, new GroupDatabaseManager(groups).getGroup(gid).getMembershipStatus());

        // The owner refuses the request on the server; after a restart the row shows the refusal.
        owner.post("/api/authorizeRejoin.json", "group_id", "" + gid, "user_id", "" + userId(groups), "auth", "false");
        comeBack();
        AppDriver.waitFor(() -> rowTexts(list, row(list, "Art Studio")).contains("Re-join refused"));
        longPress(list, row(list, "Art Studio"));
        // After a refusal, a long press offers to delete the group from the list.
        assertEquals("Want to delete this group?", message(dialog()));
        yes();
        settle();
        assertEquals(-1, find(list, "Art Studio"));
        assertNull(new GroupDatabaseManager(groups).getGroup(gid));
        // The server answers with status 407 for this group once the user has deleted it.
        assertEquals(407, Backend.as(token(groups)).get("/api/getGroupDetails.json", "group_id", "" + gid).get("status").getAsInt());
    }

    @Test
    public void shareGroupCode() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int mine = me.createGroup("Coding Dojo");
        Backend owner = Backend.newUser("Irfan Ali");
        int managed = owner.createGroup("Music Room");
        me.post("/api/joinGroup.json", "group_code", owner.code(managed));
        // The user owns one group and is made a manager (role 2) in another.
        owner.post("/api/updateUserrole.json", "group_id", "" + managed, "user_role", "2", "user_id", "" + userId(groups));
        comeBack();
        ListView list = groups.findViewById(R.id.group_listview);
        String code = me.code(mine);
        AppDriver.waitFor(() -> rowTexts(list, row(list, "Coding Dojo")).contains("Code: " + code));
        // Clicking the member count in an owned group's row starts a share chooser.
        list.getAdapter().getView(row(list, "Coding Dojo"), null, list).findViewById(R.id.row_member_count).performClick();
        String text = sharedText(groups);
        // The text has the code after two spaces and the app's store page.
        assertTrue(text, text.contains("Join Coding Dojo, the group that I manage") && text.contains("My group code:  " + code)
                && text.contains("https://play.google.com/store/apps/details?id=com.brinovik.ahaguru"));

        // a manager shares from the Members tab, naming the owner
        AppDriver.waitFor(() -> rowTexts(list, row(list, "Music Room")).contains("Owner: Irfan Ali"));
        tap(list, row(list, "Music Room"));
        Activity manager = next(groups);
        // From the manager screen, the add-member button shares text that also names the owner.
        manager.findViewById(R.id.menu_add_new_member).performClick();
        text = sharedText(manager);
        assertTrue(text, text.contains("Join Music Room, the group that Irfan Ali and I manage") && text.contains(owner.code(managed)));
    }

    @Test
    public void promotedOverlayShownOnce() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int mine = me.createGroup("Owned Group");
        Backend owner = Backend.newUser("Jaya Menon");
        int gid = owner.createGroup("Nature Walk");
        me.post("/api/joinGroup.json", "group_code", owner.code(gid));
        owner.post("/api/updateUserrole.json", "group_id", "" + gid, "user_role", "2", "user_id", "" + userId(groups));
        comeBack();
        // Waits until the restart has stored role 2 for the group.
        AppDriver.waitFor(() -> new GroupDatabaseManager(groups).getMyRole(gid) == 2);
        // as the push message of a promotion records it (that listener is not in the app's code)
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(groups);
        prefs.add_TO_PROMOTED_GROUPS(gid);
        prefs.add_TO_PROMOTED_GROUPS(mine);
        // The same group is added twice and the user's own group once.
        prefs.add_TO_PROMOTED_GROUPS(gid);
        comeBack();
        TextView names = groups.findViewById(R.id.group_names);
        assertTrue(names.isShown());
        // The overlay lists the managed group only once, and leaves out the group where the user
        // has role 1.
        assertEquals("Nature Walk\n", names.getText().toString());
        groups.findViewById(R.id.cancel_button).performClick();
        AppDriver.idle();
        // Cancel removes the overlay view, and the next restart does not bring it back.
        assertNull(groups.findViewById(R.id.group_names));
        comeBack();
        assertNull(groups.findViewById(R.id.group_names));
        // a promotion to a group where the user is no longer a manager shows nothing
        prefs.add_TO_PROMOTED_GROUPS(mine);
        comeBack();
        assertNull(groups.findViewById(R.id.group_names));
        // After the check, the stored list of promoted groups is empty.
        assertEquals(0, prefs.get_PROMOTED_GROUPS().length);
    }

    @Test
    public void expiredSessionWipesGroupsAndReturnsToSignIn() {
        Activity groups = openGroups();
        Backend.as(token(groups)).createGroup("Before Expiry");
        comeBack();
        ListView list = groups.findViewById(R.id.group_listview);
        row(list, "Before Expiry");
        // signing in on another device ends this session
        Backend.call(null, "/api/login.json", "login_type", "2", "user_handle", "1001", "passcode", "2468");
        // The join fails because the session has ended, which sends the app to sign in.
        join(groups, "anycode");
        assertEquals(SignInActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
        assertTrue(groups.isFinishing());
        // Ending the session also clears every stored group.
        assertTrue(new GroupDatabaseManager(groups).getGroups_from_db().isEmpty());
    }

    /**
     * Drives the join dialog; unlike create, its terms checkbox is hidden.
     */
    static void join(Activity groups, String code) {
        groups.findViewById(R.id.menu_item2).performClick();
        AlertDialog d = (AlertDialog) dialog();
        assertFalse(d.findViewById(R.id.checkBox).isShown());
        ((EditText) d.findViewById(R.id.dialogEditText)).setText(code);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the list's loader to hide instead of for a progress dialog.
        AppDriver.waitFor(() -> groups.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
    }

    /**
     * Unwraps the chooser the screen started last and returns the text of the ACTION_SEND intent
     * inside it.
     */
    static String sharedText(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Scans every row, unlike find, which stops at the first match, so duplicates are counted.
     */
    static int count(ListView list, String text) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (rowTexts(list, i).contains(text)) n++;
        return n;
    }

    static TextView tab(Activity manager, int i) {
        // The first child of the tabs view is the strip, and its i-th child is the tab's TextView.
        return (TextView) ((ViewGroup) ((ViewGroup) manager.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i);
    }

    static boolean dot(TextView tab) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, present only while the tab
        // shows its dot.
        return tab.getCompoundDrawables()[2] != null;
    }
}
