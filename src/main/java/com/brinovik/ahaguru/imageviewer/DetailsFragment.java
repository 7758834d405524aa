/*
 * Full-screen image fragment. A caller creates it through newInstance, which packs the image
 * location and a local/remote flag into the arguments bundle. onCreateView reads them back and
 * loads the picture into a view tagged for shared-element transitions. A tap anywhere pops the
 * back stack.
 */
package com.brinovik.ahaguru.imageviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Common;

/**
 * Shows one image full size, from a URL or a local file. A tap closes it.
 */
public class DetailsFragment extends Fragment {

    /**
     * These keys are written by newInstance and read by onCreateView, so both must use the same
     * names.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_IS_LOCAL = "is_local";

    /**
     * The values go in the arguments bundle rather than in fields, so the framework restores them
     * when it recreates the fragment.
     */
    public static DetailsFragment newInstance(String url, boolean isLocal) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_IS_LOCAL, isLocal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_details, container, false);
        ImageView image = rootView.findViewById(R.id.details_image);
        // A shared-element transition pairs views by this name, so it must equal the name given to
        // the source image.
        ViewCompat.setTransitionName(image, "image");

        // getArguments() is non-null only when the fragment was built through newInstance. An
        // image is loaded only if Common.isNonEmpty accepts the url.
        String url = getArguments().getString(ARG_URL);
        if (Common.isNonEmpty(url)) {
            // When true, the url is treated as a local file path. When false, the image is fetched
            // with the loading drawable as its placeholder.
            if (getArguments().getBoolean(ARG_IS_LOCAL)) {
                Common.displayLocalFileWithoutListener(getActivity(), url, image, true);
            } else {
                Common.displayimage(getActivity(), url, image, R.drawable.loading);
            }
        }
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root view covers the screen, so any tap returns to the previous entry, with
                // the reverse transition.
                getFragmentManager().popBackStack();
            }
        });
        return rootView;
    }
}
