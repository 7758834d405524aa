/*
 * Shows a title-less popup screen with an image, a title and two info texts taken from the
 * launching intent's extras, plus a close icon. onCreate reads the extras into fields first and
 * only then calls initializeVariables, which depends on those fields to fill the views.
 */
package com.brinovik.ahaguru.featured;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class PopupActivity extends MixpanelActivity {

    private String titleText, info1Text, info2Text,imageUrl;
    private TextView title, info1, info2;
    private ImageView closeIcon;
    private CircleImageView imageView;

    private Context mContext = null;
    private SharedPreferenceHelper sharedPreferenceHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView; requesting a window feature after content
        // has been added throws an AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup);

        mContext=this;
        // Expects extras under the keys image, title, info1 and info2; any missing key leaves its
        // field null.
        Bundle bundle = getIntent().getExtras();
        imageUrl = bundle.getString("image");
        titleText = bundle.getString("title");
        info1Text = bundle.getString("info1");
        info2Text = bundle.getString("info2");

        sharedPreferenceHelper = new SharedPreferenceHelper(mContext);

        initializeVariables();
    }


    private void initializeVariables() {
        title = this.findViewById(R.id.title);
        info1 = this.findViewById(R.id.info1);
        info2 = this.findViewById(R.id.info2);
        closeIcon = this.findViewById(R.id.close_icon);
        imageView = this.findViewById(R.id.picture);

        Common.displayimage(mContext, imageUrl, imageView, R.drawable.portrait_placeholder);
        // The title is set as plain text, while both info texts go through Common.setHtmlString.
        title.setText(titleText);
        Common.setHtmlString(info1, info1Text);
        Common.setHtmlString(info2, info2Text);


        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", getAssets(), title);
        Common.setFontStyle("fonts/OpenSans-Regular.ttf", getAssets(), info1, info2);


        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the close icon through onBackPressed makes it behave the same as the
                // back key.
                onBackPressed();
            }
        });
    }



}
