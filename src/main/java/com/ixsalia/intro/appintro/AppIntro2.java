/*
 * Pages through the slides that a subclass registers. onCreate inflates the screen and calls
 * onInit to collect the slides, then shows the first one; each click of the button moves to the
 * next page, and once the pages run out, onDone is called. current is the index of the page shown,
 * and it starts before the first page.
 */
package com.ixsalia.intro.appintro;

import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

import java.util.ArrayList;

/**
 * A guide of pages shown one after another: a screen adds its pages in onInit; the button shows the next page, and
 * after the last one calls onDone.
 */
public abstract class AppIntro2 extends ActivityRoot {
    private final ArrayList<Fragment> slides = new ArrayList<>();
    /**
     * -1 means no page shown yet, so the first showNext moves to index 0.
     */
    private int current = -1;
    private Button nextButton;

    public abstract void onInit(Bundle savedInstanceState);

    public abstract void onDone();

    public void addSlide(Fragment slide) {
        slides.add(slide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);
        nextButton = findViewById(R.id.intro_next);
        // Slides have to be added here, before the first showNext; with none added, onDone runs
        // right away.
        onInit(savedInstanceState);
        nextButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            showNext();
        });
        showNext();
    }

    private void showNext() {
        // E.g. with 3 slides, a click while slide 2 is shown gives 3 >= 3 and calls onDone instead
        // of moving on.
        if (current + 1 >= slides.size()) {
            onDone();
            return;
        }
        current++;
        getSupportFragmentManager().beginTransaction().replace(R.id.intro_slide, slides.get(current)).commit();
        // The last page gets the "done" label, so the next click, which ends the guide, is
        // announced on the button.
        nextButton.setText(current + 1 == slides.size() ? R.string.intro_done : R.string.intro_next);
    }
}
