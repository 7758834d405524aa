package com.brinovik.group.general;

/**
 * Constants of the group feature. Roles: 1 owner, 2 manager, 3 member. Membership status: 1 active,
 * 2 exited, 3 removed, 4 re-join requested, 5 re-join refused. The server status codes below sit
 * beside the literal 200/401/403/404/406/409/412 checks, so they differ from those.
 */
public class LZConstants {
    public static final String[] GROUP_ROLE_STRING = {"", "Owner", "Manager", "Member"};
    public static final String[] MEMBER_STATUS_STRING = {"", "Active", "Exited", "Removed", "Re-join requested", "Re-join refused"};
    public static final String[] MY_STATUS_TOAST_STRING = {"", "You are now active in ", "You have exited from ",
            "You have been removed from ", "Your re-join request is pending in ", "Your re-join request was refused in "};
    public static final CharSequence[] POST_LIST_ACTION_TEXT = {"Forward", "Close for comments", "Send reminder", "Remove"};

    // Post.user_read_status values
    public static final int POST_UNREAD = 0;
    public static final int POST_VIEWED = 1;
    public static final int POST_READ_RECEIPT_SENT = 2;

    // Server status codes carried in the response body
    public static final int SERVER_RESPONSE_NO_DATA = 204;
    public static final int SERVER_RESPONSE_REJOIN_REQUESTED = 202;
    public static final int SERVER_RESPONSE_MISSING_DATA = 400;
    public static final int SERVER_RESPONSE_INVALID_USER_ID = 405;
    public static final int SERVER_RESPONSE_USER_NOT_MEMBER_OF_GROUP = 407;
    public static final int SERVER_RESPONSE_DUPLICATE_USER_STATE_CHANGE = 408;
    public static final int SERVER_RESPONSE_POST_CLOSED_FOR_COMMENTS = 410;
    public static final int SERVER_RESPONSE_INVALID_USER_ROLE = 411;
    public static final int SERVER_RESPONSE_INTERNAL_ERROR = 500;
}
