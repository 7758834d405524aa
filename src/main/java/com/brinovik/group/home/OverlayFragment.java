/*
 * Shows an overlay listing the names of promoted groups in which the user's role value is 2, then
 * removes itself. onCreateView reads the promoted group ids from SharedPreferenceHelper and passes
 * them through filterGroupIds, which checks the role in GroupDatabaseManager and then calls
 * removeDuplicates. It then fills the name list and clears the stored ids. removeOverlay takes the
 * fragment out with a fragment transaction and then calls the host's OnDetach.overlayRemoved, so
 * the host must implement OnDetach, which onAttach enforces.
 */
package com.brinovik.group.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.facebook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OverlayFragment extends Fragment {

    /**
     * Host activity cast in onAttach; removeOverlay calls it right after committing the removal,
     * so it must be set before any removal can happen.
     */
    private OnDetach mCallback;

    public interface OnDetach {
        public void overlayRemoved();
    }

    /**
     * After filtering this holds only ids whose role value is 2, with duplicates dropped; their
     * order may differ from the stored order.
     */
    private int[] promotedGroupIds;
    private RelativeLayout overlay = null;
    private TextView header = null;
    private TextView footer = null;
    private TextView groupName = null;
    private Button cancelButton = null;
    private SharedPreferenceHelper mSharedPreferenceHelper;
    private GroupDatabaseManager databaseManager = null;
    /**
     * Newline-separated group names, appended to in onCreateView and then shown in the groupName
     * view.
     */
    private String groupNames = "";

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only a click on the view with the cancel_button id removes the overlay. The overlay
            // layout shares this listener, so a click there does nothing except being consumed,
            // and touches do not reach the views behind it.
            if (view.getId() == R.id.cancel_button) {
                removeOverlay();
            }
        }
    };

    public OverlayFragment(){
        GroupCommon.putDebugLog("chatoverlay constr");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OnDetach fails here with ClassCastException, because
            // removeOverlay depends on mCallback.
            mCallback = (OnDetach) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement TextClicked");
        }
    }

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

       GroupCommon.putDebugLog("chatoverlay onCreateView");
        View view = inflater.inflate(com.brinovik.ahaguru.R.layout.group_fragment_overlay, container, false);
        mSharedPreferenceHelper = new SharedPreferenceHelper(getActivity());
        // The stored promoted ids are read once per view creation and cleared further down after
        // use.
        promotedGroupIds = mSharedPreferenceHelper.get_PROMOTED_GROUPS();
        databaseManager = new GroupDatabaseManager(getActivity());

        // keep only the promoted groups in which the user's role is 2
        promotedGroupIds = filterGroupIds(promotedGroupIds);
        // remove the overlay if no promotedGroupIds are left
        if(promotedGroupIds.length<=0) {
            removeOverlay();
        }

        overlay = (RelativeLayout) view.findViewById(com.brinovik.ahaguru.R.id.overlay_layout);
        header = (TextView) view.findViewById(com.brinovik.ahaguru.R.id.overlay_header_text);
        footer = (TextView) view.findViewById(com.brinovik.ahaguru.R.id.overlay_footer_text);
        groupName = (TextView) view.findViewById(com.brinovik.ahaguru.R.id.group_names);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", getActivity().getAssets(), header, cancelButton, footer);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", getActivity().getAssets(), groupName);

        // Each id adds its name plus a newline, e.g. ids {3, 8} named Alpha and Beta give
        // "Alpha\nBeta\n".
        for(int groupId: promotedGroupIds){
            groupNames += databaseManager.getGroupName(groupId)+"\n";
        }
        if(!groupNames.equals("")){
            groupName.setText(groupNames);
        }
        else if(promotedGroupIds.length>0){
            removeOverlay();
        }
        // Clears the stored ids after they are read, so the same promotions are not shown again on
        // a later creation.
        mSharedPreferenceHelper.clear_PROMOTED_GROUPS();

        overlay.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * Keeps the ids for which getMyRole returns 2, copies them from the list into a primitive
     * array, then drops duplicates. For example, {4, 6, 4} with roles 2, 1, 2 gives [4, 4] and
     * then {4}. An empty input yields an empty array.
     */
    private int[] filterGroupIds(int[] promotedGroupIds) {
        List<Integer> groupIdList = new ArrayList<>();
        int[] filteredIds = null, removeDuplicatesArray = null;

        for(int i = 0; i< promotedGroupIds.length; i++){
            if(databaseManager.getMyRole(promotedGroupIds[i]) == 2){
                groupIdList.add(promotedGroupIds[i]);
            }
        }
        // insert integer elements from list to an array
        filteredIds = new int[groupIdList.size()];
        int index = 0;
        for(Iterator<Integer> iter = groupIdList.iterator(); iter.hasNext();){
            Integer id = iter.next();
            filteredIds[index] = id;
            index++;
        }
        // remove duplicates of array elements
        removeDuplicatesArray = removeDuplicates(filteredIds);

        return removeDuplicatesArray;
    }

    /**
     * Removes repeated values in place, in quadratic time. For each start, a later equal value is
     * overwritten by the last live element, end shrinks, and next steps back so the moved value is
     * compared too. Trace {5, 7, 5, 9}: start 0 finds 5 at index 2 and copies 9 there, end becomes
     * 3, no other match follows, and Arrays.copyOf(array, 3) returns {5, 7, 9}. The input array is
     * modified, and first-seen order is not always kept: {1, 1, 2, 3} becomes {1, 3, 2}.
     */
    private int[] removeDuplicates(final int[] array_in){

        final int[] array = array_in;
        final int size = array_in.length;
        int start = 0;
        int next = 0;
        int end = size;

        // move the last element into each duplicate's slot and shrink the range
        while(start!=end) {
            next = start+1;
            while(next!=end) {
                if(array[start]==array[next]) {
                    array[next]=array[end-1];
                    next--;
                    end--;
                }
                next++;
            }
            start++;
        }

        return Arrays.copyOf(array, end);
    }

    private void hideAll(){
        hideViews();
    }

    /**
     * INVISIBLE hides each view but keeps its layout space, unlike GONE.
     */
    private void hideViews(View... views) {
        for(View view : views){
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs the fragment to be attached, since getActivity() is dereferenced. commit only
     * schedules the removal, so overlayRemoved runs before the fragment is actually gone from the
     * manager.
     */
    private void removeOverlay() {
        GroupCommon.putDebugLog("chatoverlay removed");
        getActivity().
                getSupportFragmentManager().
                beginTransaction().
                remove(this).
                commit();
        mCallback.overlayRemoved();
    }

    private void showViews(View... views) {
        for(View view : views){
            view.setVisibility(View.VISIBLE);
        }
    }
}
