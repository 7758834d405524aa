/*
 * Tests the post detail screen starting from sign-in. groupOf builds a group on the backend
 * holding chosen posts, and the seed user signed into the app either owns it or, through memberOf,
 * joins it as a member. Further users are made with raw HTTP calls through call, user and member,
 * and they join, read and answer the first post. openPost walks the app from home through the
 * group list and post list into the detail screen and lets its first fetch finish. Each test then
 * answers, comments, opens statistics or uses the menu. Results are checked on screen and by
 * querying the server with the owner's or the seed user's token.
 */
package com.brinovik.group.post;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.services.UploadService;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Post detail: answers, comments, statistics and the menu, from the app's start against the stand-in server. */
@RunWith(AppTestRunner.class)
public class PostDetailTest {
    /**
     * One client is shared by every server call in these tests.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Post templates use single-quoted JSON, which Gson's lenient parser accepts. addPost adds the
     * group id before sending. The test that uses each template runs its post as the first one,
     * pids.get(0).
     */
    private static final String POLL = "{'post_type':3,'post_content':{'post_text':'Best day?','pollElement':['Mon','Fri']}}";
    private static final String FORM = "{'post_type':2,'post_content':{'post_text':'Your details','formElements':[{'element_text':'City','element_type':2},{'element_text':'Age','element_type':1}]}}";
    private static final String QUIZ = "{'post_type':4,'post_content':{'post_text':'2+2?','quizElements':{'quiz_type':1,'SCQContent':[{'optionText':'3'},{'optionText':'4','isCorrect':true}],'solutionContent':[{'content_type':1,'content':'Count on'}]}}}";
    private static final String MESSAGE = "{'post_type':1,'post_content':{'post_text':'Hello class'}}";
    private static final String FILLUP = "{'post_type':4,'post_content':{'post_text':'Capital of France?','quizElements':{'quiz_type':2,'fillupElement':{'correctAnswer':'Paris'}}}}";

    /**
     * Set by groupOf, so every test must call ownerOf or memberOf before openPost or any helper
     * reading this state.
     */
    private Activity home;
    /**
     * owner is the token of the group's creator: the seed user's own token for ownerOf, or a new
     * user's token for memberOf. gid and code are the server group id and join code as strings.
     */
    private String myToken, owner, gid, code;
    /**
     * Server post ids in the order the posts were passed to groupOf. The helpers treat the first
     * one as the post under test.
     */
    private final List<Integer> pids = new ArrayList<>();
    /**
     * Maps each token made by user to that user's server id.
     */
    private final Map<String, String> ids = new HashMap<>();
    /**
     * Base-36 of nanoTime, appended to handles and group names so each run's users and groups are
     * distinct. For example, 1295 becomes "zz".
     */
    private final String tag = Long.toString(System.nanoTime(), 36);


    // ---- the stand-in server, used as the other users and for checks ----

    static JsonObject call(String token, String path, Object body) {
        // The base URL comes from the ahaguru.base_url system property. The token header is always
        // sent, even when empty, as at login.
        Request.Builder b = new Request.Builder().url(System.getProperty("ahaguru.base_url") + path).header("token", token);
        // A String[] body is sent as a form of alternating keys and values. For example,
        // {"group_code", "X"} gives one field, group_code=X.
        if (body instanceof String[]) {
            FormBody.Builder f = new FormBody.Builder();
            String[] kv = (String[]) body;
            for (int i = 0; i < kv.length; i += 2) f.add(kv[i], kv[i + 1]);
            b.post(f.build());
        } else if (body != null) {
            b.post(RequestBody.create(MediaType.get("application/json"), body.toString()));
        }
        // The response is closed by try-with-resources after its body is parsed as a JSON object.
        // An I/O failure becomes an AssertionError, so the test fails rather than needing a throws
        // clause.
        try (okhttp3.Response r = HTTP.newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A new server user; returns its token (its id goes to ids). */
    String user(String name) {
        // Logs in with login_type 1 under a handle made unique by tag. The empty token is used
        // because no session exists yet.
        JsonObject r = call("", "/api/login.json", new String[]{"login_type", "1", "user_handle", name + tag, "name", name, "standard", "8"});
        JsonObject profile = r.getAsJsonObject("user").getAsJsonObject("profile");
        ids.put(profile.get("token").getAsString(), profile.get("id").getAsString());
        return profile.get("token").getAsString();
    }

    /** A group made by the token's user; returns {id, code}. */
    static String[] group(String token, String name) {
        // Both values are read from the created group's JSON as strings, ready for form fields and
        // URL queries.
        JsonObject g = call(token, "/api/createGroup.json", new String[]{"group_name", name}).getAsJsonObject("group");
        return new String[]{g.get("server_group_id").getAsString(), g.get("group_code").getAsString()};
    }

    static int addPost(String token, String gid, String post) {
        // The template is parsed fresh on each call, so adding server_group_id never changes the
        // constant.
        JsonObject body = JsonParser.parseString(post).getAsJsonObject();
        body.addProperty("server_group_id", Integer.parseInt(gid));
        return call(token, "/api/addPost.json", body).getAsJsonObject("data").get("server_post_id").getAsInt();
    }

    static JsonArray responses(String token, String gid, int pid) {
        // last_sync_time=0 asks for every response to the post. The caller's token decides whose
        // view of the responses is returned.
        return call(token, "/api/getPostResponse.json?last_sync_time=0&group_id=" + gid + "&post_id=" + pid, null).getAsJsonArray("member_response");
    }

    /** Signs in as the seed user, who joins a new group of another owner holding the given posts. */
    void memberOf(String... posts) {
        // The group and its posts exist before the seed user joins with the code, so the app sees
        // the posts as older than its membership.
        groupOf(false, posts);
        call(myToken, "/api/joinGroup.json", new String[]{"group_code", code});
    }

    /** Signs in as the seed user, who owns a new group holding the given posts. */
    void ownerOf(String... posts) {
        groupOf(true, posts);
    }

    private void groupOf(boolean mine, String... posts) {
        // Signing in yields the home screen, and the seed user's token is read from the app's
        // shared preferences.
        home = AppDriver.signIn();
        myToken = new SharedPreferenceHelper(home).get_USER_TOKEN();
        owner = mine ? myToken : user("Owner");
        String[] g = group(owner, "Class " + tag);
        gid = g[0];
        code = g[1];
        // Posts are added in the order given, so pids.get(0) is the first argument.
        for (String p : posts) pids.add(addPost(owner, gid, p));
    }

    /** A new user who joins the group, reads the first post and answers it with the given response JSON (or nothing). */
    String member(String name, String response) {
        // The new user joins and then sends a read receipt for the first post, so it counts as a
        // viewer even with no response.
        String token = user(name);
        call(token, "/api/joinGroup.json", new String[]{"group_code", code});
        call(token, "/api/sendReadReceipt.json", new String[]{"group_id", gid, "post_id", "" + pids.get(0)});
        if (response != null) {
            JsonObject r = JsonParser.parseString(response).getAsJsonObject();
            // The response JSON only carries the answer; the post and group ids are added here.
            r.addProperty("serverPostId", pids.get(0));
            r.addProperty("groupId", Integer.parseInt(gid));
            call(token, "/api/sendResponse.json", r);
        }
        return token;
    }

    // ---- the app, as a user drives it ----

    static int position(ListView list, String text) {
        // Each row is rendered afresh with getView and all its texts are gathered. A prefix match
        // on any text returns that index, and -1 is returned when nothing matches or no adapter is
        // set yet.
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            List<String> t = new ArrayList<>();
            AppDriver.texts(a.getView(i, null, list), t);
            if (t.stream().anyMatch(x -> x.startsWith(text))) return i;
        }
        return -1;
    }

    static void tapRow(ListView list, String text) {
        // Waits until the row exists, then clicks it with a freshly rendered view, using the
        // position as the item id too.
        AppDriver.waitFor(() -> position(list, text) >= 0);
        int i = position(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Home, My Groups, the group, then the post with that text: returns the post screen. */
    Activity openPost(String postText) {
        // Each step is a real tap: the groups button, the group row named with tag, then the post
        // row.
        home.findViewById(R.id.home_groups_button).performClick();
        Activity groups = AppDriver.next(home);
        tapRow(groups.findViewById(R.id.group_listview), "Class " + tag);
        Activity group = AppDriver.next(groups);
        tapRow(group.findViewById(R.id.post_list_view), postText);
        Activity post = AppDriver.next(group);
        // Its first fetch answers before the test acts, as a user's would.
        AppDriver.finishCalls();
        return post;
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals the given text.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the view showing that text, or the nearest parent that takes taps. */
    static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        // If the matching view takes no taps, parents are climbed until one has a click listener,
        // then idle lets the click's work run.
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppDriver.idle();
    }

    /**
     * Collects every view with the id in tree order and casts each to EditText. For a form this is
     * the input boxes in element order.
     */
    static List<EditText> inputs(View root, int id, List<EditText> out) {
        if (root.getId() == id) out.add((EditText) root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) inputs(((ViewGroup) root).getChildAt(i), id, out);
        return out;
    }

    /**
     * The most recent dialog, cast to AlertDialog so its list and items can be read.
     */
    static AlertDialog listDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static JsonArray comments(String token, String gid, int pid) {
        // All comments of the post as the given token sees them, from the data object of the
        // reply.
        return call(token, "/api/getPostComments.json?last_sync_time=0&group_id=" + gid + "&post_id=" + pid, null).getAsJsonObject("data").getAsJsonArray("comments");
    }

    /** The overflow button, then the popup's item with that title. */
    static void menu(Activity a, String title) {
        // Opens the overflow icon, then reads the popup's list. That list is either the popup
        // content itself or its first child. Titles are compared exactly, and a missing title
        // throws AssertionError.
        a.findViewById(R.id.action_right_icon).performClick();
        AppDriver.idle();
        View content = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Answers Yes to the latest confirmation with that message. */
    static void confirm(String message) {
        // Checks that the latest dialog shows the expected message before pressing its positive
        // button.
        assertEquals(message, dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    JsonObject serverPost(String token, int pid) {
        return call(token, "/api/getPostDetails.json?group_id=" + gid + "&post_id=" + pid, null);
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The response count beside a listed option. */
    static TextView votes(Activity a, String option) {
        // Starts at the option's text and climbs to the first ancestor that contains a statpoll
        // view, which is the count for that option.
        View row = find(a.getWindow().getDecorView(), option);
        while (row.findViewById(R.id.statpoll) == null) row = (View) row.getParent();
        return row.findViewById(R.id.statpoll);
    }

    /**
     * All texts on the activity's window, in view-tree order.
     */
    public static List<String> texts(Activity a) {
        List<String> t = new ArrayList<>();
        AppDriver.texts(a.getWindow().getDecorView(), t);
        return t;
    }

    // ---- answers ----

    @Test
    public void memberAnswersPoll() {
        // Confirming with nothing selected only shows a message dialog. Selecting Fri, index 1 of
        // Mon and Fri, then confirming hides the button, stores poll_response 1 and shows the
        // comments header.
        memberOf(POLL);
        Activity post = openPost("Best day?");
        post.findViewById(R.id.confirm_button).performClick();
        assertEquals("Please select any option to confirm", dialogMessage());

        tap(post, "Fri");
        post.findViewById(R.id.confirm_button).performClick();
        AppDriver.waitFor(() -> post.findViewById(R.id.confirm_button).getVisibility() == View.GONE);
        JsonObject mine = responses(owner, gid, pids.get(0)).get(0).getAsJsonObject();
        assertEquals(1, mine.getAsJsonObject("userResponse").get("poll_response").getAsInt());
        assertEquals(View.VISIBLE, post.findViewById(R.id.comments_header_layout).getVisibility());
    }

    @Test
    public void memberAnswersForm() {
        memberOf(FORM);
        Activity post = openPost("Your details");
        // Two boxes appear, City first and then Age. With only City filled, confirming is refused.
        List<EditText> boxes = inputs(post.getWindow().getDecorView(), R.id.input_box, new ArrayList<>());
        boxes.get(0).setText("Chennai");
        post.findViewById(R.id.confirm_button).performClick();
        assertEquals("Please enter all fields to submit", dialogMessage());

        // The padded age is stored trimmed, and the form_response array keeps element order:
        // Chennai, then 14.
        boxes.get(1).setText(" 14 ");
        post.findViewById(R.id.confirm_button).performClick();
        AppDriver.waitFor(() -> post.findViewById(R.id.confirm_button).getVisibility() == View.GONE);
        JsonObject mine = responses(owner, gid, pids.get(0)).get(0).getAsJsonObject();
        assertEquals("[\"Chennai\",\"14\"]", mine.getAsJsonObject("userResponse").get("form_response").toString());
    }

    @Test
    public void memberAnswersQuiz() {
        // "4" is the second SCQ option, so choosing it stores poll_response 1 and isCorrect 1. The
        // solution text then appears on screen.
        memberOf(QUIZ);
        Activity post = openPost("2+2?");
        post.findViewById(R.id.confirm_button).performClick();
        assertEquals("Please select any option to confirm", dialogMessage());

        tap(post, "4");
        post.findViewById(R.id.confirm_button).performClick();
        AppDriver.waitFor(() -> texts(post).contains("SOLUTION"));
        assertTrue(texts(post).contains("Count on"));
        JsonObject mine = responses(owner, gid, pids.get(0)).get(0).getAsJsonObject();
        assertEquals(1, mine.get("isCorrect").getAsInt());
        assertEquals(1, mine.getAsJsonObject("userResponse").get("poll_response").getAsInt());
    }

    @Test
    public void memberAnswersFillup() {
        // An answer of only spaces is refused. " paris " is accepted as correct against "Paris",
        // so the check ignores case and surrounding spaces, and it is stored trimmed in lower case
        // as typed.
        memberOf(FILLUP);
        Activity post = openPost("Capital of France?");
        EditText answer = post.findViewById(R.id.fillup_editbox);
        answer.setText("   ");
        post.findViewById(R.id.confirm_button).performClick();
        assertEquals("Please enter your answer to submit", dialogMessage());

        answer.setText(" paris ");
        post.findViewById(R.id.confirm_button).performClick();
        AppDriver.waitFor(() -> texts(post).contains("Correct Answer: Paris"));
        JsonObject mine = responses(owner, gid, pids.get(0)).get(0).getAsJsonObject();
        assertEquals(1, mine.get("isCorrect").getAsInt());
        assertEquals("[\"paris\"]", mine.getAsJsonObject("userResponse").get("form_response").toString());
    }

    @Test
    public void managerSkips() {
        memberOf(FORM);
        // The owner raises the seed user to role 2 before the post is opened, so the manager
        // screen with its skip button is shown.
        call(owner, "/api/updateUserrole.json", new String[]{"group_id", gid, "user_id", "" + new SharedPreferenceHelper(home).get_USER_ID(), "user_role", "2"});
        Activity post = openPost("Your details");
        assertTrue(post instanceof ManagerPostDetailActivity);
        post.findViewById(R.id.skip_button).performClick();
        AppDriver.waitFor(() -> post.findViewById(R.id.confirm_layout).getVisibility() == View.GONE);
        // A skip is stored as a response with skipped 1, and the comments header then appears.
        assertEquals(1, responses(owner, gid, pids.get(0)).get(0).getAsJsonObject().get("skipped").getAsInt());
        assertEquals(View.VISIBLE, post.findViewById(R.id.comments_header_layout).getVisibility());
    }

    // ---- comments ----

    @Test
    public void textComment() {
        // A blank comment is refused with a dialog and nothing reaches the server. A padded
        // comment is sent trimmed, the counter reads 1 Comment, and the input is cleared.
        memberOf(MESSAGE);
        Activity post = openPost("Hello class");
        EditText input = post.findViewById(R.id.comment_text);
        input.setText("   ");
        post.findViewById(R.id.buttonSend).performClick();
        assertEquals("Please enter your comment", dialogMessage());
        assertEquals(0, comments(owner, gid, pids.get(0)).size());

        input.setText(" See you at 5 ");
        post.findViewById(R.id.buttonSend).performClick();
        AppDriver.waitFor(() -> texts(post).contains("See you at 5") && texts(post).contains("1 Comment"));
        assertEquals("", input.getText().toString());
        JsonObject c = comments(owner, gid, pids.get(0)).get(0).getAsJsonObject();
        assertEquals("See you at 5", c.getAsJsonObject("commentContent").get("commentText").getAsString());
    }

    @Test
    public void refreshAndCopyComment() {
        memberOf(MESSAGE);
        Activity post = openPost("Hello class");
        // Waiting for the empty counter makes sure the first load is done before the owner's
        // comment is posted behind the screen's back.
        AppDriver.waitFor(() -> texts(post).contains("0 Comments"));
        JsonObject c = JsonParser.parseString("{'serverPostId':" + pids.get(0) + ",'groupId':" + gid + ",'commentType':1,'commentContent':{'commentText':'Bring the book'}}").getAsJsonObject();
        call(owner, "/api/sendComments.json", c);
        // Only the refresh button fetches the owner's comment here. The long-press listener is
        // then called directly, and item 0 of its dialog copies the text.
        post.findViewById(R.id.refresh_comment).performClick();
        AppDriver.waitFor(() -> texts(post).contains("Bring the book"));

        ListView list = post.findViewById(R.id.comment_list);
        int row = position(list, "Bring the book");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        shadowOf(listDialog()).clickOnItem(0);
        ClipboardManager clip = (ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bring the book", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scribbleComment() {
        memberOf(MESSAGE);
        Activity post = openPost("Hello class");
        // Both permissions are granted first, so picking item 1 of the image dialog goes straight
        // to the editor.
        shadowOf(post.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        post.findViewById(R.id.pick_image).performClick();
        shadowOf(listDialog()).clickOnItem(1);

        ShadowActivity.IntentForResult edit = shadowOf(post).getNextStartedActivityForResult();
        // The editor is started from the recorded intent. Its right icon finishes it with a
        // result, which is handed back to the post screen.
        Activity editor = AppDriver.start(edit.intent);
        editor.findViewById(R.id.action_right_icon).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(post).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Other services may have been started first, so intents are taken until the UploadService
        // one. That service is then created and run by hand.
        Intent upload;
        do upload = shadowOf(post.getApplication()).getNextStartedService();
        while (!upload.getComponent().getClassName().endsWith("UploadService"));
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);

        AppDriver.waitFor(() -> comments(owner, gid, pids.get(0)).size() == 1);
        JsonObject c = comments(owner, gid, pids.get(0)).get(0).getAsJsonObject();
        // The uploaded comment has type 2 and an image URL under /uploads/ ending in .jpeg.
        assertEquals(2, c.get("commentType").getAsInt());
        String url = c.getAsJsonObject("commentContent").get("imageURL").getAsString();
        assertTrue(url, url.contains("/uploads/") && url.endsWith(".jpeg"));
        AppDriver.waitFor(() -> texts(post).contains("1 Comment"));
    }

    @Test
    public void commentAfterRoleChangeOrClosing() {
        memberOf(MESSAGE);
        Activity post = openPost("Hello class");
        EditText input = post.findViewById(R.id.comment_text);
        int me = new SharedPreferenceHelper(home).get_USER_ID();
        // The role changes on the server after the screen loaded, so the app still holds the old
        // role when Send is pressed.
        call(owner, "/api/updateUserrole.json", new String[]{"group_id", gid, "user_id", "" + me, "user_role", "2"});
        input.setText("Done");
        // The toast count is taken before sending so the wait ends only on a new toast.
        int toasts = ShadowToast.shownToastCount();
        post.findViewById(R.id.buttonSend).performClick();
        AppDriver.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The first send only reports the role change and posts nothing. The second send posts
        // with commentedAs 2.
        assertEquals("Your role is updated to Manager. Click on send button to send the comment in current role.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, comments(owner, gid, pids.get(0)).size());
        post.findViewById(R.id.buttonSend).performClick();
        AppDriver.waitFor(() -> comments(owner, gid, pids.get(0)).size() == 1);
        assertEquals(2, comments(owner, gid, pids.get(0)).get(0).getAsJsonObject().get("commentedAs").getAsInt());

        // Comments are closed on the server. Sending again then shows the closed notice, and the
        // server still holds one comment.
        call(owner, "/api/closePostforComment.json", new String[]{"group_id", gid, "post_id", "" + pids.get(0)});
        AppDriver.waitFor(() -> texts(post).contains("1 Comment"));
        input.setText("One more");
        post.findViewById(R.id.buttonSend).performClick();
        AppDriver.waitFor(() -> post.findViewById(R.id.closed_for_comment).getVisibility() == View.VISIBLE);
        assertEquals(1, comments(owner, gid, pids.get(0)).size());
    }

    // ---- read receipts, responses, statistics ----

    @Test
    public void readReceiptAndResponses() {
        // Another user reads and answers "4" first. The wait checks that opening the screen sent
        // the seed user's read receipt.
        memberOf(QUIZ);
        member("Xavier", "{'skipped':0,'isCorrect':1,'userResponse':{'poll_response':1}}");
        Activity post = openPost("2+2?");
        int me = new SharedPreferenceHelper(home).get_USER_ID();
        AppDriver.waitFor(() -> call(owner, "/api/getPostReadUsers.json?group_id=" + gid + "&post_id=" + pids.get(0), null)
                .getAsJsonArray("users").toString().contains("" + me));

        // After the seed user's own answer, the count beside "4" reaches 2.
        tap(post, "4");
        post.findViewById(R.id.confirm_button).performClick();
        AppDriver.waitFor(() -> texts(post).contains("SOLUTION"));
        // the screen's first fetch of the others' responses may be answered after the own one
        AppDriver.waitFor(() -> votes(post, "4").getText().toString().equals("2"));
    }

    @Test
    public void statisticsOpenMemberLists() {
        // One member answers Fri and one only reads. The owner's screen shows 1 beside Fri and
        // Total Views: 2 exactly once.
        ownerOf(POLL);
        member("Xavier", "{'skipped':0,'isCorrect':0,'userResponse':{'poll_response':1}}");
        member("Yamuna", null);
        Activity post = openPost("Best day?");
        TextView votes = votes(post, "Fri");
        AppDriver.waitFor(() -> votes.getText().toString().equals("1"));
        assertEquals(1, java.util.Collections.frequency(texts(post), "Total Views: 2"));
        // Tapping the count opens the list of members who picked that option, and view_count opens
        // the list of viewers.
        votes.performClick();
        Activity voters = AppDriver.next(post);
        assertTrue(texts(voters).contains("Xavier"));

        post.findViewById(R.id.view_count).performClick();
        Activity viewers = AppDriver.next(post);
        AppDriver.waitFor(() -> texts(viewers).contains("Yamuna"));
        assertTrue(texts(viewers).contains("Xavier"));
    }

    // ---- the menu ----

    @Test
    public void shareAsImage() {
        ownerOf(POLL);
        Activity post = openPost("Best day?");
        // The started activity wraps the real send intent in EXTRA_INTENT. The image is written as
        // the post id with a .png extension under Common.getDirectoryPath.
        menu(post, "Share");
        Intent send = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(new File(Common.getDirectoryPath() + pids.get(0) + ".png").length() > 0);
    }

    @Test
    public void shareWithResponses() throws Exception {
        ownerOf(FORM);
        // One member answers the form. A second member is raised to role 2 by the seed owner and
        // then skips.
        member("Xavier", "{'skipped':0,'isCorrect':0,'userResponse':{'form_response':['Chennai','14']}}");
        String mani = member("Mani", null);
        call(myToken, "/api/updateUserrole.json", new String[]{"group_id", gid, "user_id", ids.get(mani), "user_role", "2"});
        call(mani, "/api/sendResponse.json", JsonParser.parseString("{'skipped':1,'serverPostId':" + pids.get(0) + ",'groupId':" + gid + "}"));
        Activity post = openPost("Your details");
        // The menu item is used only after both responses are in the local database, which the
        // sheet is built from.
        AppDriver.waitFor(() -> new GroupDatabaseManager(post).getMemberResponsesFromDB(pids.get(0)).size() == 2);
        menu(post, "Share with response");

        Intent send = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        File xls = new File(Environment.getExternalStorageDirectory() + "/AhaGuru Files", "form_" + pids.get(0) + ".xls");
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < sheet.getRows(); r++) {
            StringBuilder row = new StringBuilder();
            for (Cell c : sheet.getRow(r)) row.append(c.getContents()).append('|');
            rows.add(row.toString());
        }
        // The sheet has a header of Name plus the form element texts, then one row per responder.
        // A skipped response fills every field with Skipped.
        assertEquals(List.of("Name|City|Age|", "Xavier|Chennai|14|", "Mani|Skipped|Skipped|"), rows);
    }

    @Test
    public void forwardPost() {
        ownerOf(POLL);
        // The target group also belongs to the seed user, so it is offered in the forward picker.
        String other = group(myToken, "Other " + tag)[0];
        Activity post = openPost("Best day?");
        menu(post, "Forward post");
        AlertDialog pick = listDialog();
        // The target is picked by its index among the dialog's items, and the forward is confirmed
        // with the positive button.
        shadowOf(pick).clickOnItem(Arrays.asList(shadowOf(pick).getItems()).indexOf("Other " + tag));
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> call(myToken, "/api/getPost.json?last_sync_time=0&group_id=" + other, null).toString().contains("Best day?"));
    }

    @Test
    public void deletePost() {
        // A member deletes the post. Afterwards the server answers 412 to the member's token but
        // 200 to the owner's, so the post stays in the group for the owner.
        memberOf(MESSAGE);
        Activity post = openPost("Hello class");
        menu(post, "Delete post");
        confirm("Want to remove this post?");
        AppDriver.waitFor(post::isFinishing);
        assertEquals(412, serverPost(myToken, pids.get(0)).get("status").getAsInt());
        assertEquals(200, serverPost(owner, pids.get(0)).get("status").getAsInt());
    }

    @Test
    public void closeForComments() {
        ownerOf(MESSAGE);
        Activity post = openPost("Hello class");
        menu(post, "Close for comments");
        confirm("Want to close comments for this post?");
        // After closing, the closed notice shows, the comment input is hidden, and the server's
        // closedBy is the seed user's id.
        AppDriver.waitFor(() -> post.findViewById(R.id.closed_for_comment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, post.findViewById(R.id.input_layout).getVisibility());
        assertEquals(new SharedPreferenceHelper(home).get_USER_ID(), serverPost(myToken, pids.get(0)).getAsJsonObject("post").get("closedBy").getAsInt());
    }

    @Test
    public void sendReminder() {
        ownerOf(POLL);
        Activity post = openPost("Best day?");
        menu(post, "Send reminder");
        confirm("Want to send a reminder for this post?");
        // The reminder line starts with the reminder's name and "on". The server's remindedBy then
        // holds the seed user's id.
        AppDriver.waitFor(() -> texts(post).stream().anyMatch(t -> t.startsWith("Reminded by Meena Raman on ")));
        assertEquals(new SharedPreferenceHelper(home).get_USER_ID(), serverPost(myToken, pids.get(0)).getAsJsonObject("post").get("remindedBy").getAsInt());
    }
}
