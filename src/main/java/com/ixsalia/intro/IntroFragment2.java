/*
 * Shows a single guide page whose title, description and picture come from the fragment's
 * arguments. newInstance puts the three values into a Bundle, and onCreateView reads them back
 * when the view is built.
 */
package com.ixsalia.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsalia.diamond.R;

/** One page of a guide (AppIntro2): its title, description and picture. */
public class IntroFragment2 extends Fragment {
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE = "image";

    /**
     * The values go into the arguments Bundle, not into fields, so they come back when the
     * fragment manager recreates the fragment with its no-argument constructor.
     */
    public static IntroFragment2 newInstance(String title, String description, int imageRes) {
        IntroFragment2 fragment = new IntroFragment2();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);
        args.putInt(IMAGE, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without newInstance; a missing image
        // id reads as 0.
        View view = inflater.inflate(R.layout.intro_slide, container, false);
        ((TextView) view.findViewById(R.id.intro_title)).setText(requireArguments().getString(TITLE));
        ((TextView) view.findViewById(R.id.intro_description)).setText(requireArguments().getString(DESCRIPTION));
        ((ImageView) view.findViewById(R.id.intro_image)).setImageResource(requireArguments().getInt(IMAGE));
        return view;
    }
}
