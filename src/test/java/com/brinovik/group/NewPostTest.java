/*
 * Robolectric tests that create posts from the floating buttons of a group's post list. The
 * buttons are menu_item1 to menu_item5, which open New Message, New Form, New Poll and two quiz
 * screens. compose opens a screen and done submits it, which either shows a validation dialog or
 * sends the post. The result is read back through newest, the first post the server returns for
 * the group, and through the rows of the list. entries drives the separate entry screen for form
 * fields, poll choices and quiz options. upload runs the UploadService that a screen starts for an
 * attached image and returns the stored file's address.
 */
package com.brinovik.group;

import static com.brinovik.group.GroupUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.services.UploadService;
import com.brinovik.group.createpost.CustomEntryOptionsActivity;
import com.brinovik.group.createpost.NewPostActivity;
import com.brinovik.group.editimage.EditImageActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** New posts from the floating buttons of a group's post list, with their checks. */
@RunWith(AppTestRunner.class)
public class NewPostTest {

    @Test
    public void messageNeedsTextAndAppearsInList() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Message Group");
        comeBack();
        Activity manager = PostListTest.openGroup(groups, "Message Group");
        Activity compose = compose(manager, R.id.menu_item1);
        assertEquals(NewPostActivity.class, compose.getClass());
        assertEquals("New Message", text(compose, R.id.action_title));
        // Submitting with no text only shows the "required details" dialog and sends nothing.
        done(compose);
        assertEquals("Please provide all the required details", message(dialog()));
        yes();
        type(compose, R.id.post_text, "Holiday tomorrow");
        compose.onBackPressed();
        assertEquals("Discard changes and exit?", message(dialog()));
        // The negative answer keeps the changes, so the screen stays open and can still be
        // submitted.
        button(dialog(), android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(compose.isFinishing());
        done(compose);
        settle();
        assertTrue(compose.isFinishing());
        back();
        ListView posts = manager.findViewById(R.id.post_list_view);
        // The new post is the first row of the list.
        assertEquals("Holiday tomorrow", PostListTest.texts(posts).get(0));
        JsonObject served = newest(me, gid);
        // post_type 1 is a plain message.
        assertEquals(1, served.get("post_type").getAsInt());
        assertEquals("Holiday tomorrow", served.getAsJsonObject("post_content").get("post_text").getAsString());
    }

    @Test
    public void formAndPollWithEntriesForManagersOnly() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Survey Group");
        // The user owns Survey Group and joins Yash's group only as a member, so the member's menu
        // can be checked at the end.
        Backend yash = Backend.newUser("Yash");
        int theirs = yash.createGroup("Not Mine");
        me.post("/api/joinGroup.json", "group_code", yash.code(theirs));
        comeBack();
        Activity manager = PostListTest.openGroup(groups, "Survey Group");
        Activity form = compose(manager, R.id.menu_item2);
        assertEquals("New Form", text(form, R.id.action_title));
        type(form, R.id.post_text, "Your details");
        done(form);
        assertEquals("Please provide form field details", message(dialog()));
        yes();
        // "#Age" becomes a numeric field: the JSON stores element_type 1 for Age and 2 for the
        // text field Name.
        entries(form, "Name", "#Age");
        assertEquals("2 Form Entries", text(form, R.id.custom_entry_text));
        done(form);
        settle();
        back();
        JsonObject content = newest(me, gid).getAsJsonObject("post_content");
        assertEquals("[{\"element_text\":\"Name\",\"element_type\":2},{\"element_text\":\"Age\",\"element_type\":1}]",
                content.get("formElements").toString());

        Activity poll = compose(manager, R.id.menu_item3);
        assertEquals("New Poll", text(poll, R.id.action_title));
        type(poll, R.id.post_text, "Picnic day?");
        entries(poll, "Saturday");
        done(poll);
        // A single poll entry is rejected.
        assertEquals("Please provide at least two poll entries", message(dialog()));
        yes();
        // The second call adds to the entry kept from before, giving Saturday and Sunday.
        entries(poll, "Sunday");
        done(poll);
        settle();
        back();
        assertEquals("[\"Saturday\",\"Sunday\"]", newest(me, gid).getAsJsonObject("post_content").get("pollElement").toString());
        ListView posts = manager.findViewById(R.id.post_list_view);
        // Rows show the post text with "..." appended, as the second text of the row.
        assertEquals("Picnic day?...", rowTexts(posts, 0).get(1));
        back();

        // a member's menu offers neither
        Activity member = PostListTest.openGroup(groups, "Not Mine");
        // The member's menu lacks the form and poll buttons, so findViewById returns null, while
        // the message button remains.
        assertNull(member.findViewById(R.id.menu_item2));
        assertNull(member.findViewById(R.id.menu_item3));
        assertNotNull(member.findViewById(R.id.menu_item1));
    }

    @Test
    public void quizMultipleChoiceAndFillUp() {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Quiz Group");
        comeBack();
        Activity manager = PostListTest.openGroup(groups, "Quiz Group");
        Activity mcq = compose(manager, R.id.menu_item4);
        assertEquals("New Quiz", text(mcq, R.id.action_title));
        assertTrue(mcq.findViewById(R.id.custom_entry_text).isShown());
        assertFalse(mcq.findViewById(R.id.correct_answer).isShown());
        type(mcq, R.id.post_text, "2 + 2 = ?");
        // "*4" adds option 4 marked correct; one option alone is rejected.
        entries(mcq, "*4");
        done(mcq);
        assertEquals("Please provide at least two quiz options", message(dialog()));
        yes();
        entries(mcq, "5");
        assertEquals("2 Quiz Options", text(mcq, R.id.custom_entry_text));
        type(mcq, R.id.solution_text, "Count on your fingers");
        done(mcq);
        settle();
        back();
        JsonObject quiz = newest(me, gid).getAsJsonObject("post_content").getAsJsonObject("quizElements");
        assertEquals(1, quiz.get("quiz_type").getAsInt());
        // Options get keys A and B in the order they were added, and only the option marked with
        // "*" has isCorrect true.
        assertEquals("[{\"optionText\":\"4\",\"optionKey\":\"A\",\"optionType\":0,\"isCorrect\":true},"
                + "{\"optionText\":\"5\",\"optionKey\":\"B\",\"optionType\":0,\"isCorrect\":false}]", quiz.get("SCQContent").toString());
        // A text solution is stored as content_type 1; the image solution later is content_type 2.
        assertEquals("[{\"content_type\":1,\"content\":\"Count on your fingers\"}]", quiz.get("solutionContent").toString());

        Activity fillup = compose(manager, R.id.menu_item5);
        assertTrue(fillup.findViewById(R.id.correct_answer).isShown());
        assertFalse(fillup.findViewById(R.id.custom_entry_text).isShown());
        type(fillup, R.id.post_text, "Capital of India?");
        done(fillup);
        assertEquals("Please provide correct answer", message(dialog()));
        yes();
        // The spaces around " New Delhi " are trimmed before sending.
        type(fillup, R.id.correct_answer, " New Delhi ");
        done(fillup);
        settle();
        back();
        quiz = newest(me, gid).getAsJsonObject("post_content").getAsJsonObject("quizElements");
        // quiz_type 1 is multiple choice and 2 is fill-up.
        assertEquals(2, quiz.get("quiz_type").getAsInt());
        assertEquals("New Delhi", quiz.getAsJsonObject("fillupElement").get("correctAnswer").getAsString());
        assertEquals("Capital of India?...", rowTexts(manager.findViewById(R.id.post_list_view), 0).get(1));
    }

    @Test
    public void scribbleAndPickedImageAreUploadedWithThePost() throws Exception {
        Activity groups = openGroups();
        Backend me = Backend.as(token(groups));
        int gid = me.createGroup("Picture Group");
        comeBack();
        Activity manager = PostListTest.openGroup(groups, "Picture Group");
        Activity compose = compose(manager, R.id.menu_item1);
        // the first taps ask for storage, then camera access
        for (int i = 0; i < 2; i++) {
            compose.findViewById(R.id.select_pic).performClick();
            shadowOf(compose.getApplication()).grantPermissions(shadowOf(compose).getLastRequestedPermission().requestedPermissions);
        }
        compose.findViewById(R.id.select_pic).performClick();
        pick("Attach Scribble");
        Activity editor = next(compose);
        assertEquals(EditImageActivity.class, editor.getClass());
        // The editor's right icon finishes the scribble, and back returns to the compose screen,
        // which starts the upload.
        editor.findViewById(R.id.action_right_icon).performClick();
        back();
        String postImage = upload(compose, "post_image.jpeg");
        type(compose, R.id.post_text, "See the diagram");
        done(compose);
        settle();
        back();
        assertEquals(postImage, newest(me, gid).getAsJsonObject("post_content").get("post_image").getAsString());
        assertTrue(rowTexts(manager.findViewById(R.id.post_list_view), 0).contains("See the diagram..."));
        // A 200 response shows the uploaded file is reachable at the address that was posted.
        assertEquals(200, ((HttpURLConnection) new URL(postImage).openConnection()).getResponseCode());

        // a fill-up quiz's solution image picked from the gallery
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.PickActivity";
        shadowOf(groups.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/jpeg"), gallery);
        File picked = new File(groups.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity quiz = compose(manager, R.id.menu_item5);
        quiz.findViewById(R.id.solution_imageview).performClick();
        pick("Attach Image");
        // The screen launches a chooser. The test returns RESULT_OK with the file's Uri as if an
        // image was picked, then confirms the screen that opens next.
        Intent chooser = shadowOf(quiz).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(quiz).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        next(quiz).findViewById(R.id.action_right_icon).performClick();
        back();
        String solution = upload(quiz, "solution_image.jpeg");
        type(quiz, R.id.post_text, "Name this shape");
        type(quiz, R.id.correct_answer, "Rectangle");
        done(quiz);
        settle();
        back();
        // The uploaded solution image is posted as a single content_type 2 entry holding its
        // address.
        assertEquals("[{\"content_type\":2,\"content\":\"" + solution + "\"}]",
                newest(me, gid).getAsJsonObject("post_content").getAsJsonObject("quizElements").get("solutionContent").toString());
    }

    /** Runs the upload the screen started and returns the stored file's address once the screen heard of it. */
    static String upload(Activity compose, String file) {
        // A one-element array lets the polling lambda keep the service it built across calls.
        UploadService[] running = new UploadService[1];
        AppDriver.waitFor(() -> {
            Intent service = shadowOf(compose.getApplication()).getNextStartedService();
            // Each service intent the app started is run by building UploadService from it and
            // delivering one start command.
            if (service != null) running[0] = Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1).get();
            // the upload thread stops the service after its last broadcast
            return UploadService.imgURL.endsWith("/" + file) && shadowOf(running[0]).isStoppedBySelf();
        });
        // The idle call lets the screen handle the upload's last broadcast before the address is
        // returned.
        AppDriver.idle();
        // The address is read from a static field, so it holds the most recent upload; the wait
        // above matches it by file name.
        return UploadService.imgURL;
    }

    static Activity compose(Activity list, int fab) {
        // The floating button starts the compose screen, which next() returns.
        list.findViewById(fab).performClick();
        return next(list);
    }

    static void done(Activity compose) {
        // The right icon submits, and the idle call lets the validation dialog or the send finish.
        compose.findViewById(R.id.action_right_icon).performClick();
        AppDriver.idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Adds entries on the entry screen ("#" marks a number field; "*" the correct quiz option) and saves them. */
    static void entries(Activity compose, String... entries) {
        // Tapping the entry count opens the entry screen for this post.
        compose.findViewById(R.id.custom_entry_text).performClick();
        Activity screen = next(compose);
        assertEquals(CustomEntryOptionsActivity.class, screen.getClass());
        ListView list = screen.findViewById(R.id.entry_list);
        for (String e : entries) {
            ((CheckBox) screen.findViewById(R.id.entry_numeric)).setChecked(e.startsWith("#"));
            // Only one leading "#" or "*" is removed before typing.
            type(screen, R.id.entry_input, e.replaceAll("^[#*]", ""));
            screen.findViewById(R.id.entry_add).performClick();
            // Tapping the row just added marks it as the correct option.
            if (e.startsWith("*")) tap(list, list.getAdapter().getCount() - 1);
        }
        // The right icon saves the entries and back returns to the compose screen.
        screen.findViewById(R.id.action_right_icon).performClick();
        back();
    }

    static JsonObject newest(Backend me, int gid) {
        // Requests every post since sync time 0 and takes element 0 as the newest, so the tests
        // depend on the server listing the latest post first.
        return me.get("/api/getPost.json", "group_id", "" + gid, "last_sync_time", "0").getAsJsonArray("posts").get(0).getAsJsonObject();
    }
}
