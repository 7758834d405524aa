/*
 * Builds AlertDialogs and routes button presses to whichever listener is set on this instance at
 * the moment of the click. Each show method captures its ids, tag or list in its button handlers,
 * so one instance can show several dialogs and each reports its own values. A null listener makes
 * the press a plain dismissal, and builder supplies the shared title and message handling.
 */
package com.brinovik.group.general;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Confirm, list and re-join dialogs of the app. Each instance holds one listener of each kind and
 * hands back the id (or tag and list) it was shown with.
 */
public class CustomDialog {

    /**
     * Reports the id the Yes dialog was shown with, or 0 from showConfirmDialog.
     */
    public interface CustomDialogConfirmListener {
        void onConfirmClicked(int id);
    }

    /**
     * which is the picked row; tag and extra are passed through unchanged from showListDialog.
     */
    public interface CustomDialogListSelectionListener {
        void onDialogListSelected(int which, int tag, ArrayList<Integer> extra);
    }

    /**
     * isAllowed is true for Allow and false for Deny; memberId is the userId the dialog was shown
     * with.
     */
    public interface RejoinRequestListener {
        void onResponse(boolean isAllowed, int memberId);
    }

    public interface SchoolCustomDialogConfirmListener {
        void onConfirmClicked(int lessonId, int schoolId);
    }

    /**
     * One slot for each kind of listener; setting one again replaces the previous listener.
     */
    private CustomDialogConfirmListener confirmListener;
    private CustomDialogListSelectionListener selectionListener;
    private RejoinRequestListener rejoinRequestListener;
    private SchoolCustomDialogConfirmListener schoolConfirmListener;

    public void setCustomDialogConfirmListener(CustomDialogConfirmListener listener) {
        confirmListener = listener;
    }

    public void setCustomDialogSelectionListener(CustomDialogListSelectionListener listener) {
        selectionListener = listener;
    }

    public void setRejoinRequestListener(RejoinRequestListener listener) {
        rejoinRequestListener = listener;
    }

    public void setSchoolCustomDialogConfirmListener(SchoolCustomDialogConfirmListener listener) {
        schoolConfirmListener = listener;
    }

    /**
     * A null or empty title leaves the dialog without a title, and a null message leaves out the
     * message; an empty message is still set.
     */
    private static AlertDialog.Builder builder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !title.isEmpty()) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        return builder;
    }

    /** Yes/No dialog; Yes calls onConfirmClicked(id). */
    public void showDialog(Context context, String title, String message, final int id) {
        // Yes reports the id captured here, so several confirmations sharing one listener can be
        // told apart; No just closes the dialog.
        builder(context, title, message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmListener != null) confirmListener.onConfirmClicked(id);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /** One-button (or two, when negativeText is given) dialog; the positive button confirms with id 0. */
    public void showConfirmDialog(Context context, String title, String message, String positiveText,
                                  String negativeText, boolean cancelable) {
        // When cancelable is false, Back and outside taps don't dismiss the dialog, so the user
        // must press a button.
        AlertDialog.Builder builder = builder(context, title, message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmListener != null) confirmListener.onConfirmClicked(0);
                    }
                });
        // The negative button only dismisses the dialog; no listener hears it.
        if (negativeText != null) builder.setNegativeButton(negativeText, null);
        builder.show();
    }

    /** Yes/No dialog for a school lesson; Yes calls the school listener with both ids. */
    public void showSchoolDialog(Context context, String title, String message, final int lessonId, final int schoolId) {
        builder(context, title, message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both ids are captured when the dialog is shown and are returned together
                        // to the school listener.
                        if (schoolConfirmListener != null) schoolConfirmListener.onConfirmClicked(lessonId, schoolId);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /** Allow/Deny dialog for a member's re-join request. */
    public void rejoinRequestDialog(Context context, String title, String message, final int userId) {
        builder(context, title, message)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (rejoinRequestListener != null) rejoinRequestListener.onResponse(true, userId);
                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (rejoinRequestListener != null) rejoinRequestListener.onResponse(false, userId);
                    }
                })
                .show();
    }

    /** A list of items with icons; a pick reports its row with the tag and list it was shown with. */
    public void showListDialog(Context context, final int tag, final CharSequence[] items, final int[] icons,
                               final ArrayList<Integer> extra) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.select_dialog_item,
                android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Rows beyond the icons array, or all rows when the array is null, get icon 0,
                // which clears any drawable left on a recycled row.
                int icon = icons != null && position < icons.length ? icons[position] : 0;
                view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                // The gap between icon and text is 24 raw pixels, not dp.
                view.setCompoundDrawablePadding(24);
                return view;
            }
        };
        // Dismissing the list without a pick calls no listener.
        new AlertDialog.Builder(context)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectionListener != null) selectionListener.onDialogListSelected(which, tag, extra);
                    }
                })
                .show();
    }
}
