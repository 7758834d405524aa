package com.brinovik.webinapp.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.webinapp.general.WebInAppCommon;

/**
 * The home screen's way into the web account. A stored web token (neither the "NO_PREF" of a
 * logout nor the "EXPIRED" of a 406) re-opens the course list through validateWebToken; otherwise
 * the user logs in with the web user name and password, prefilled when remembered.
 */
public class WebLoginDialog {

    public static void show(final Context context) {
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(context);
        String webToken = prefs.get_WEB_TOKEN();
        if (!"NO_PREF".equals(webToken) && !"EXPIRED".equals(webToken)) {
            WebInAppCommon.validateWebToken(context);
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.webinapp_dialog_login, null);
        final EditText userName = view.findViewById(R.id.web_login_username);
        final EditText password = view.findViewById(R.id.web_login_password);
        final CheckBox remember = view.findViewById(R.id.web_login_remember);
        if (!"NO_PREF".equals(prefs.get_WEB_USERNAME())) {
            userName.setText(prefs.get_WEB_USERNAME());
            password.setText(prefs.get_WEB_PASSWORD());
            remember.setChecked(true);
        }
        new AlertDialog.Builder(context)
                .setTitle("Log in to your web account")
                .setView(view)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebInAppCommon.loginToWeb(context, userName.getText().toString().trim(),
                                password.getText().toString(), remember.isChecked());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
