package com.brinovik.ahaguru.utility;

import android.content.Context;
import android.text.Html;

import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.MessageString;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.post.PostlistFragment;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages Firebase delivers and hands each kind on by its gcm_type: inbox
 * messages are stored and notified, an app update is stored for checkApplicationVersion, and a
 * group event fetches the change from the server, which then notifies and refreshes the open
 * group screens through the "gcm_receiver" broadcast.
 */
public class AhaMessagingService extends FirebaseMessagingService {

    // Data keys of a push message
    private static final String KEY_GCM_TYPE = "gcm_type";
    /** MessageString JSON of an inbox message */
    private static final String KEY_MESSAGE_STRING = "message_string";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_POST_ID = "post_id";
    /** the member who joined or left */
    private static final String KEY_USER_ID = "user_id";
    /** My new membership status (MY_STATUS_TOAST_STRING index) or role (GROUP_ROLE_STRING index) */
    private static final String KEY_CURR_VAL = "curr_val";
    private static final String KEY_VN_TO_BE_UPDATED = "vn_to_be_updated";
    private static final String KEY_VERSION_UPDATE_MESSAGE = "version_update_message";
    /** optional: the update notification's title */
    private static final String KEY_VERSION_UPDATE_TITLE = "version_update_title";
    /** 1 for a forced update, 0 otherwise */
    private static final String KEY_IS_FORCE_UPDATE = "is_force_update";

    // gcm_type values. Any other type is an inbox message: 13 an ad with buttons, others (the
    // table's default 1) plain.
    private static final int TYPE_COURSE_INVITE = 14;
    private static final int TYPE_APP_UPDATE = 15;
    private static final int TYPE_NEW_POST = 16;
    private static final int TYPE_MY_STATUS = 17;
    private static final int TYPE_MY_ROLE = 18;
    /** a new response or comment on a post */
    private static final int TYPE_POST_ACTIVITY = 19;
    private static final int TYPE_MEMBERS = 20;
    /** another member reminded the group of a post */
    private static final int TYPE_REMINDER = 21;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Common.putDebugLog("push message: " + data);
        // The group calls answer after this service may have ended, so they get the app context.
        Context context = getApplicationContext();
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        int type = number(data, KEY_GCM_TYPE);

        switch (type) {
            case TYPE_APP_UPDATE:
                // The next checkApplicationVersion shows the update dialog.
                String message = data.get(KEY_VERSION_UPDATE_MESSAGE);
                sharedPreferenceHelper.set_VN_TO_BE_UPDATED(number(data, KEY_VN_TO_BE_UPDATED));
                sharedPreferenceHelper.set_VERSION_UPDATE_MESSAGE(message);
                sharedPreferenceHelper.set_IS_FORCE_UPDATE("1".equals(data.get(KEY_IS_FORCE_UPDATE)));
                if (Common.isNonEmpty(data.get(KEY_VERSION_UPDATE_TITLE))) {
                    sharedPreferenceHelper.set_VERSION_UPDATE_TITLE(data.get(KEY_VERSION_UPDATE_TITLE));
                }
                String title = sharedPreferenceHelper.get_VERSION_UPDATE_TITLE();
                new NotificationHelper(context).showPlayStoreNotification(title, message, title, message);
                break;

            case TYPE_NEW_POST:
                new PostlistFragment().forceFetch(true, number(data, KEY_GROUP_ID), context);
                break;

            case TYPE_MY_STATUS:
                GroupCommon.fetchGroupDetailsFromServer(context, number(data, KEY_GROUP_ID), 1,
                        number(data, KEY_CURR_VAL));
                break;

            case TYPE_MY_ROLE:
                int groupId = number(data, KEY_GROUP_ID);
                int role = number(data, KEY_CURR_VAL);
                // Promoted to manager (role 2): My Groups shows the promoted overlay.
                if (role == 2) {
                    sharedPreferenceHelper.add_TO_PROMOTED_GROUPS(groupId);
                }
                GroupCommon.fetchGroupDetailsFromServer(context, groupId, 2, role);
                break;

            case TYPE_POST_ACTIVITY:
                GroupCommon.fetchPostDetailsFromServer(context, number(data, KEY_GROUP_ID),
                        number(data, KEY_POST_ID), true, false);
                break;

            case TYPE_MEMBERS:
                GroupCommon.lookupUserInDBAndFetch(context, number(data, KEY_GROUP_ID), number(data, KEY_USER_ID));
                break;

            case TYPE_REMINDER:
                GroupCommon.fetchPostDetailsFromServer(context, number(data, KEY_GROUP_ID),
                        number(data, KEY_POST_ID), true, true);
                break;

            default:
                String messageString = data.get(KEY_MESSAGE_STRING);
                DatabaseHelper.getInstance(context).add_AG_GCM(messageString, type);
                MessageString inboxMessage = MessageString.fromJson(messageString);
                String bigTitle = plainText(inboxMessage.getBigTitle());
                String bigMessage = plainText(inboxMessage.getBigMessage());
                if (type == TYPE_COURSE_INVITE) {
                    new NotificationHelper(context).showCourseNotification(bigTitle, bigMessage, bigTitle, bigMessage);
                } else {
                    new NotificationHelper(context).showNotification(bigTitle, bigMessage, bigTitle, bigMessage);
                }
                break;
        }
    }

    private static int number(Map<String, String> data, String key) {
        return Integer.parseInt(data.get(key));
    }

    /** The inbox shows these texts as HTML; a notification gets them without the tags. */
    private static String plainText(String html) {
        return Common.isNonEmpty(html) ? Html.fromHtml(html).toString() : "";
    }
}
