/*
 * Keeps a private working copy of the static customEntryChoices list so the screen can add, mark
 * and remove entries without touching the shared list. onCreate copies the list, then wires the
 * add button, row taps and long presses to edit that copy, and every edit ends in refresh, which
 * renumbers the rows and rebuilds the adapter. save checks a quiz for a marked answer and only
 * then swaps the copy into the static list, so Back or a failed check leaves the list as it was.
 */
package com.brinovik.group.createpost;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinovik.ahaguru.R;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.groupmodel.SCQElement;

import java.util.ArrayList;

/**
 * Edits the entries of a new post in the shared customEntryChoices list: form fields (type 2, a
 * field may be numeric), poll entries (type 3) or quiz options (type 4, a tap marks the correct
 * one). A long press removes an entry. Done copies the edits into the list and returns RESULT_OK;
 * Back leaves the list unchanged.
 */
public class CustomEntryOptionsActivity extends AppCompatActivity {

    /** The entries of the post being written; NewPostActivityFragment reads and clears it. */
    public static ArrayList<SCQElement> customEntryChoices = new ArrayList<>();

    /**
     * Working copy edited on screen; it replaces the contents of customEntryChoices only when save
     * succeeds.
     */
    private final ArrayList<SCQElement> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int postType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activity_custom_entry);
        // A missing extra gives 0, which shows the quiz title but the non-quiz hint, and row taps
        // then do nothing.
        postType = getIntent().getIntExtra("type", 0);
        // Each entry is copied so that re-keying and marking here can't change the shared list
        // before Done.
        for (SCQElement e : customEntryChoices) entries.add(copy(e));

        TextView title = (TextView) findViewById(R.id.action_title);
        title.setText(postType == 2 ? "Form Entries" : postType == 3 ? "Poll Entries" : "Quiz Options");
        TextView hint = (TextView) findViewById(R.id.entry_hint);
        hint.setText(postType == 4 ? "Tap an option to mark it as the correct answer. Long press to remove."
                : "Long press an entry to remove it.");
        final CheckBox numeric = (CheckBox) findViewById(R.id.entry_numeric);
        // Only form entries can be numeric, so the box is hidden for polls and quizzes.
        numeric.setVisibility(postType == 2 ? View.VISIBLE : View.GONE);
        final EditText input = (EditText) findViewById(R.id.entry_input);

        ImageView back = (ImageView) findViewById(R.id.action_left_icon);
        back.setImageResource(R.mipmap.ic_keyboard_backspace_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView done = (ImageView) findViewById(R.id.action_right_icon);
        done.setImageResource(R.mipmap.ic_done_white);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        findViewById(R.id.entry_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.isEmpty()) {
                    GroupCommon.showToast(CustomEntryOptionsActivity.this, "Enter text");
                    return;
                }
                SCQElement e = new SCQElement();
                e.setOptionText(text);
                // Option type 1 marks a numeric field and 2 plain text; refresh shows type 1 as
                // "(number)" only for forms.
                e.setOptionType(numeric.isChecked() ? 1 : 2);
                entries.add(e);
                input.setText("");
                numeric.setChecked(false);
                refresh();
            }
        });

        ListView list = (ListView) findViewById(R.id.entry_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only quizzes have a correct answer; for forms and polls a tap does nothing.
                if (postType != 4) return;
                // Single choice: tapping row 1 of A, B, C makes B correct and clears A and C.
                for (int i = 0; i < entries.size(); i++) entries.get(i).setCorrect(i == position);
                refresh();
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // refresh re-keys the rest, so removing B from A, B, C turns C into B; removing a
                // quiz's marked option leaves none marked until another is tapped.
                entries.remove(position);
                refresh();
                return true;
            }
        });
        refresh();
    }

    private static SCQElement copy(SCQElement e) {
        SCQElement c = new SCQElement();
        c.setOptionText(e.getOptionText());
        c.setOptionKey(e.getOptionKey());
        c.setOptionType(e.getOptionType());
        c.setCorrect(e.isCorrect());
        return c;
    }

    /** Re-keys the entries A, B, C... and redraws the list. */
    private void refresh() {
        adapter.clear();
        for (int i = 0; i < entries.size(); i++) {
            SCQElement e = entries.get(i);
            // Keys follow list position: index 2 gives 'A'+2 = 'C'.
            e.setOptionKey(String.valueOf((char) ('A' + i)));
            String row = e.getOptionKey() + ". " + e.getOptionText();
            if (postType == 2 && e.getOptionType() == 1) row += " (number)";
            if (postType == 4 && e.isCorrect()) row += "  \u2713 correct";
            adapter.add(row);
        }
    }

    private void save() {
        // A quiz with options must have one marked correct; an empty list saves without the check.
        if (postType == 4 && !entries.isEmpty()) {
            boolean hasCorrect = false;
            for (SCQElement e : entries) hasCorrect |= e.isCorrect();
            if (!hasCorrect) {
                GroupCommon.showToast(this, "Tap an option to mark the correct answer");
                return;
            }
        }
        // clear and addAll change the existing static list rather than replacing it, so any code
        // holding a reference to it sees the new entries.
        customEntryChoices.clear();
        customEntryChoices.addAll(entries);
        setResult(RESULT_OK);
        finish();
    }
}
