package com.brinovik.ahaguru.general;

import androidx.appcompat.app.AppCompatActivity;

import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

/** Base activity of the app's screens: sends analytics events to Mixpanel for the signed-in user. */
public class MixpanelActivity extends AppCompatActivity {

    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    private MixpanelAPI getMixpanel() {
        return MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);
    }

    /** Ties later events to the signed-in user (their user handle). */
    public void setIdentify() {
        SharedPreferenceHelper helper = new SharedPreferenceHelper(this);
        String handle = helper.get_USER_HANDLE();
        getMixpanel().identify(handle);
        getMixpanel().getPeople().identify(handle);
        getMixpanel().getPeople().set("$name", helper.get_USER_NAME());
    }

    public void track(String eventName, JSONObject props) {
        getMixpanel().track(eventName, props);
    }

    @Override
    protected void onDestroy() {
        getMixpanel().flush();
        super.onDestroy();
    }
}
