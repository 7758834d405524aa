// Stand-in for the Google account chooser of Play services, which can't run here (no Google
// accounts): a plain dialog (its manifest theme, so the screen beneath is only paused, as under
// Google's chooser) where the user types name, e-mail and (optional) photo URL. OK returns
// them as result extras "name", "email", "photo_url" and remembers the account for
// GoogleSignIn.getLastSignedInAccount. Views: android.R.id.text1 (name), text2 (e-mail),
// summary (photo URL), button1 (OK).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AccountPickerActivity extends Activity {
    private EditText name;
    private EditText email;
    private EditText photoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        name = field(layout, android.R.id.text1, "Name");
        email = field(layout, android.R.id.text2, "E-mail");
        photoUrl = field(layout, android.R.id.summary, "Photo URL (optional)");
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(v -> pick());
        layout.addView(ok);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, int id, String hint) {
        EditText editText = new EditText(this);
        editText.setId(id);
        editText.setHint(hint);
        editText.setSingleLine();
        layout.addView(editText);
        return editText;
    }

    private void pick() {
        String mail = email.getText().toString().trim();
        if (mail.isEmpty()) {
            email.setError("Enter the e-mail address");
            return;
        }
        String displayName = name.getText().toString().trim();
        String photo = photoUrl.getText().toString().trim();
        getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit()
                .putString(GoogleSignIn.NAME, displayName)
                .putString(GoogleSignIn.EMAIL, mail)
                .putString(GoogleSignIn.PHOTO_URL, photo)
                .apply();
        setResult(RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.NAME, displayName)
                .putExtra(GoogleSignIn.EMAIL, mail)
                .putExtra(GoogleSignIn.PHOTO_URL, photo));
        finish();
    }
}
