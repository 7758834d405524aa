/*
 * Clickable text span that opens its URL inside WebviewActivity when the device is online, and
 * otherwise shows a toast asking for a connection.
 */
package com.brinovik.ahaguru.utility;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.profile.WebviewActivity;

public class UrlClickable extends ClickableSpan {
    public String URL;
    public Context mContext;

    public UrlClickable(String URL, Context context){
        this.URL=URL;
        this.mContext = context;
    }

    @Override
    public void onClick(View view) {
        if(Common.isConnected(mContext)){
            Intent intent = new Intent(mContext, WebviewActivity.class);
            // NEW_TASK is required when starting an activity from a non-Activity context, which
            // mContext may be.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url",URL);
            intent.putExtra("sendAppToken",true);
            mContext.startActivity(intent);
        }else{
            Common.showToast(mContext,"Please connect to the internet");
        }

    }
}
