// Stand-in for the Mixpanel Android SDK, which can't run here: it sends events to Mixpanel's servers.
// Events wait in memory until flush(), which writes them to android.util.Log.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {
    private static final String TAG = "Mixpanel";
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();
    private final List<String> pending = new ArrayList<>();
    private final People people = new PeopleImpl();
    private String distinctId;

    public interface People {
        void identify(String distinctId);

        void set(String property, Object value);
    }

    private class PeopleImpl implements People {
        @Override
        public void identify(String id) {
            synchronized (MixpanelAPI.this) {
                pending.add("people identify " + id);
            }
        }

        @Override
        public void set(String property, Object value) {
            synchronized (MixpanelAPI.this) {
                pending.add("people set " + property + "=" + value);
            }
        }
    }

    /**
     * The context is ignored in this stub, unlike the Mixpanel SDK, which uses it.
     */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = INSTANCES.get(token);
        if (api == null) {
            api = new MixpanelAPI();
            INSTANCES.put(token, api);
        }
        return api;
    }

    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        // Before identify(), this stub records a null id, unlike the Mixpanel SDK, which makes an
        // anonymous one.
        pending.add(eventName + " " + distinctId + " " + properties);
    }

    public People getPeople() {
        return people;
    }

    public synchronized void flush() {
        for (String event : pending) Log.i(TAG, event);
        pending.clear();
    }
}
