/*
 * Lists the members behind one statistic of a post, built from responses in the local database.
 * With show_viewed_users the whole screen goes to a fragment. Otherwise post_type, quiz_type and
 * option_position decide which stored responses become rows of a plain list, and each row shows
 * its first letter in a circle icon.
 */
package com.brinovik.group.statistics;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinovik.ahaguru.R;
import com.brinovik.group.groupmodel.MemberResponse;
import com.brinovik.group.groupmodel.Post;
import com.brinovik.group.localstorage.GroupDatabaseManager;

import java.util.ArrayList;

/**
 * With show_viewed_users, hosts ViewedMembersFragment (who viewed post_id). Otherwise lists the
 * members behind one statistic of the post: those who picked option option_position (poll, or
 * quiz_type 1), who answered right (position 0) or wrong (1) in a fill-up quiz, or each member's
 * answer to form field option_position.
 */
public class MemberResponseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("show_viewed_users")) {
            setContentView(R.layout.group_activity_member_response);
            // Only on a fresh start; after recreation the fragment manager restores the fragment,
            // and adding it again would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.member_response_container, new ViewedMembersFragment()).commit();
            }
            return;
        }
        setContentView(R.layout.group_fragment_member_response);
        ImageView back = (ImageView) findViewById(R.id.action_left_icon);
        back.setImageResource(R.mipmap.ic_keyboard_backspace_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.action_right_icon).setVisibility(View.GONE);
        TextView emptyText = (TextView) findViewById(R.id.emptyText);
        emptyText.setText("No members found");
        ListView list = (ListView) findViewById(R.id.conversation_list);
        list.setEmptyView(emptyText);

        // With no extras every value is 0, so the list is filtered like a poll on option 0.
        int postId = extras == null ? 0 : extras.getInt("post_id");
        int postType = extras == null ? 0 : extras.getInt("post_type");
        int quizType = extras == null ? 0 : extras.getInt("quiz_type");
        int position = extras == null ? 0 : extras.getInt("option_position");
        GroupDatabaseManager db = new GroupDatabaseManager(this);
        Post post = db.getPostDetails(postId);
        ((TextView) findViewById(R.id.action_title)).setText(post != null ? post.getPost_content().getPost_text() : "Responses");

        ArrayList<String> rows = new ArrayList<>();
        for (MemberResponse r : db.getMemberResponsesFromDB(postId)) {
            // && binds tighter than ||. Skipped responses never count, and a response with no
            // answer is dropped unless this is a fill-up quiz (type 4, quiz type 2), whose branch
            // reads only the correctness flag. Every branch that reads getUserResponse therefore
            // gets a non-null value.
            if (r.isSkipped() == 1 || r.getUserResponse() == null && !(postType == 4 && quizType == 2)) continue;
            // A blank or missing name becomes "Member <id>", so every row starts with a character
            // and the initial taken below always exists.
            String name = r.getUserName() != null && !r.getUserName().isEmpty() ? r.getUserName() : "Member " + r.getUser_id();
            if (postType == 2) {
                ArrayList<String> answers = r.getUserResponse().getForm_response();
                // A member whose form answer list is shorter than the chosen field index is left
                // out.
                if (answers != null && position < answers.size()) rows.add(name + ": " + answers.get(position));
            } else if (postType == 4 && quizType == 2) {
                // Position 0 keeps members whose isCorrect is 1 (right); any other position keeps
                // those whose isCorrect is 2 (wrong).
                if (r.getIsCorrect() == (position == 0 ? 1 : 2)) rows.add(name);
            } else if (r.getUserResponse().getPoll_response() == position) {
                rows.add(name);
            }
        }
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.group_row_member_response, R.id.row_member_name, rows) {
            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // super.getView recycles the row and fills row_member_name with the item; the
                // circle then gets its upper-cased first character, so "Member 7: yes" shows "M".
                View row = super.getView(i, convertView, parent);
                ((TextView) row.findViewById(R.id.row_circle_icon)).setText(getItem(i).substring(0, 1).toUpperCase());
                return row;
            }
        });
    }
}
