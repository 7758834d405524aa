/*
 * Robolectric tests of the Members tab of a group's manager screen. Each test first builds the
 * group on the server through Backend clients: the owner uses the app's own token, and every other
 * person is a new user who joins with the owner's group code. The test then opens the Members tab
 * through openMembers and checks the row order and labels, the dialogs and toasts, and the
 * membership values. Those values are read back both from the server (serverMember) and from the
 * app's local database (stored).
 */
package com.brinovik.group;

import static com.brinovik.group.GroupUi.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.group.groupmodel.Member;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.member.MemberlistFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Members tab of the manager screen. */
@RunWith(AppTestRunner.class)
public class MembersTest {

    /**
     * Members join in the order Zoya, deepa, Arun, but the expected list is Arun, deepa, Zoya.
     * Since "deepa" lands between "Arun" and "Zoya", plain members sort ignoring case. They come
     * after the owner and the manager, and the exited Chitra is last.
     */
    @Test
    public void membersSortedOwnerManagersMembersOthersAndSwipeRefresh() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Sorted Group");
        Backend zoya = join("Zoya", gid, me), deepa = join("deepa", gid, me), arun = join("Arun", gid, me);
        Backend bhavna = join("Bhavna", gid, me), chitra = join("Chitra", gid, me);
        // Role 2 is the manager role; the promotion test reads back userRole 2 after "Promote as
        // Manager".
        me.post("/api/updateUserrole.json", "group_id", "" + gid, "user_role", "2", "user_id", "" + bhavna.id);
        chitra.post("/api/exitFromGroup.json", "group_id", "" + gid);
        ListView members = openMembers(groups, "Sorted Group");
        // Six rows are the owner plus the five users who joined; the exited one still has a row.
        AppDriver.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 6);
        assertEquals(List.of("Meena Raman", "Bhavna", "Arun", "deepa", "Zoya", "Chitra"), names(members));
        assertTrue(rowTexts(members, 0).contains("Owner"));
        assertTrue(rowTexts(members, 1).contains("Manager"));
        assertTrue(rowTexts(members, 5).contains("Exited"));

        // pulled down: the newcomer is fetched and flagged new
        join("Esha", gid, me);
        // The pull gesture is imitated by setting the spinner on and calling onRefresh directly.
        // The wait ends only when the spinner is cleared and the new name is listed.
        MemberlistFragment tab = fragment((FragmentActivity) members.getContext(), MemberlistFragment.class);
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        tab.onRefresh();
        AppDriver.waitFor(() -> !swipe.isRefreshing() && names(members).contains("Esha"));
        // Esha sorts among plain members: Meena Raman, Bhavna, Arun, deepa, Esha, Zoya, Chitra,
        // which puts her at index 4.
        assertEquals("Esha", names(members).get(4));
        assertTrue(rowTexts(members, 4).contains("NEW"));
    }

    @Test
    public void ownerPromotesDemotesAndRemovesMembers() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Roles Group");
        Backend kiran = join("Kiran", gid, me), lata = join("Lata", gid, me);
        ListView members = openMembers(groups, "Roles Group");
        // A plain member's long-press opens a list of actions, picked by its label.
        longPress(members, row(members, "Kiran"));
        pick("Promote as Manager");
        assertEquals("Promote Kiran as Manager?", message(dialog()));
        yes();
        settle();
        assertEquals("user role updated", ShadowToast.getTextOfLatestToast());
        AppDriver.waitFor(() -> rowTexts(members, row(members, "Kiran")).contains("Manager"));
        assertEquals(2, serverMember(me, gid, kiran.id).get("userRole").getAsInt());

        // On a manager's row the long-press goes straight to the demote confirmation, with no
        // action to pick.
        longPress(members, row(members, "Kiran"));
        assertEquals("Demote Kiran to Member?", message(dialog()));
        yes();
        settle();
        AppDriver.waitFor(() -> rowTexts(members, row(members, "Kiran")).contains("Member"));
        assertEquals(3, serverMember(me, gid, kiran.id).get("userRole").getAsInt());

        longPress(members, row(members, "Lata"));
        pick("Remove Member");
        assertEquals("Remove Lata from this group?", message(dialog()));
        yes();
        settle();
        assertEquals("user removed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(rowTexts(members, row(members, "Lata")).contains("Removed"));
        // membershipStatus 3 marks removal on both the server and the locally stored copy.
        assertEquals(3, serverMember(me, gid, lata.id).get("membershipStatus").getAsInt());
        assertEquals(3, stored(groups, gid, lata.id).getMembershipStatus());
        // a removed member offers no more actions, nor does one's own row
        Dialog last = ShadowDialog.getLatestDialog();
        longPress(members, row(members, "Lata"));
        longPress(members, row(members, "Meena Raman"));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ownerAllowsOrRefusesRejoinRequests() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Rejoin Group");
        Backend mani = join("Mani", gid, me), nila = join("Nila", gid, me);
        // Each user exits and then asks to rejoin, so both rows start in the requested state.
        for (Backend b : new Backend[]{mani, nila}) {
            b.post("/api/exitFromGroup.json", "group_id", "" + gid);
            b.post("/api/requestRejoin.json", "group_id", "" + gid);
        }
        ListView members = openMembers(groups, "Rejoin Group");
        AppDriver.waitFor(() -> rowTexts(members, row(members, "Mani")).contains("Re-join requested"));
        answer(members, "Mani", true);
        AppDriver.waitFor(() -> rowTexts(members, row(members, "Mani")).contains("Member"));
        answer(members, "Nila", false);
        AppDriver.waitFor(() -> rowTexts(members, row(members, "Nila")).contains("Re-join refused"));
        // Status 1 after an allowed rejoin and 5 after a refused one; the local database must
        // agree with the server.
        assertEquals(1, serverMember(me, gid, mani.id).get("membershipStatus").getAsInt());
        assertEquals(5, serverMember(me, gid, nila.id).get("membershipStatus").getAsInt());
        assertEquals(1, stored(groups, gid, mani.id).getMembershipStatus());
        assertEquals(5, stored(groups, gid, nila.id).getMembershipStatus());
    }

    static void answer(ListView members, String name, boolean allow) {
        // A fresh row view is built from the adapter for the named row, and the rejoin button is
        // found in it.
        View button = members.getAdapter().getView(row(members, name), null, members).findViewById(R.id.rejoin_request_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals("User requested for re-join", message(dialog()));
        // The positive button allows the rejoin and the negative one refuses it.
        button(dialog(), allow ? android.app.AlertDialog.BUTTON_POSITIVE : android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
    }

    static Backend join(String name, int gid, Backend owner) {
        // The returned client lets the test act later as this user, for example to exit or to ask
        // to rejoin.
        Backend b = Backend.newUser(name);
        b.post("/api/joinGroup.json", "group_code", owner.code(gid));
        return b;
    }

    /** Opens the group from My Groups and its Members tab. */
    static ListView openMembers(Activity groups, String group) {
        comeBack();
        ListView list = groups.findViewById(R.id.group_listview);
        // Opening a group from the list starts the manager screen, which next() returns.
        tap(list, row(list, group));
        Activity manager = next(groups);
        // Tab index 1 is the Members tab; the idle call lets its list load.
        GroupsTest.tab(manager, 1).performClick();
        AppDriver.idle();
        return manager.findViewById(R.id.member_list_view);
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Each adapter item is cast to Member, so the names come out in display order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((Member) list.getAdapter().getItem(i)).getUser_name());
        return out;
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        // The first attached fragment of the class is returned; an AssertionError is thrown when
        // none matches.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static JsonObject serverMember(Backend owner, int gid, int user) {
        // The owner fetches the group's users from the server, and the entry whose user_id matches
        // is returned; an AssertionError is thrown when it is absent.
        for (JsonElement e : owner.get("/api/getGroupUsers.json", "group_id", "" + gid).getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("user_id").getAsInt() == user) return e.getAsJsonObject();
        }
        throw new AssertionError("no member " + user);
    }

    static Member stored(Activity a, int gid, int user) {
        // Reads the members stored on the device for the group, to check that local state follows
        // server changes.
        for (Member m : new GroupDatabaseManager(a).getMembersOfGroupFromDB(gid)) if (m.getUser_id() == user) return m;
        throw new AssertionError("not stored " + user);
    }
}
