/*
 * Shows a version's evaluation. onCreate sets the layout and title, then hands this screen and the
 * "version_id" extra to an EvaluationListLoader, whose results can come back through the public
 * show and failure methods.
 */
package com.ixsalia.version.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.version.model.comment.CommentItem;
import com.ixsalia.version.presenter.EvaluationListLoader;

/**
 * The evaluation of a version (extra "version_id") that DoEvaluateActivity opens after a submit: its star
 * rating and text, as EvaluationListLoader loads them from the server.
 */
public class MyEvaluationActivity extends BaseView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_my_evaluation);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.version_my_evaluation_title);
        // The layout must be set before this line, since showEvaluations finds its rating bar and
        // text view in it.
        new EvaluationListLoader(this, getIntent().getStringExtra("version_id")).loadEvaluations();
    }

    public void showEvaluations(CommentItem evaluation) {
        if (evaluation == null) return;
        // A ranks of "4.5" sets four and a half stars. A null or non-numeric ranks throws and is
        // caught, so the bar keeps its layout value while the text below is still set.
        try {
            ((RatingBar) findViewById(R.id.my_evaluation_ranks)).setRating(Float.parseFloat(evaluation.ranks));
        } catch (NumberFormatException | NullPointerException e) {
            // no rating given
        }
        ((TextView) findViewById(R.id.my_evaluation_text)).setText(evaluation.titles);
    }

    public void onLoadFailed() {
        showMessage(getString(R.string.pos_upgrade_server_process_fail));
    }

    public void showMessage(String message) {
        ToastUtils.instance.showText(message);
    }

    public Context asContext() {
        return this;
    }
}
