// Stand-in for the Play Store's in-app review sheet, which can't be shown here (no Play Store
// app): a plain screen asking for a rating; "Not now" closes it.
package com.google.android.play.core.review;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView ask = new TextView(this);
        ask.setText("Enjoying the app? Rate it on Google Play.");
        layout.addView(ask);
        Button later = new Button(this);
        later.setId(android.R.id.button2);
        later.setText("Not now");
        later.setOnClickListener(v -> finish());
        layout.addView(later);
        setContentView(layout);
    }
}
