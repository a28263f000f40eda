/*
 * Loads the label list on a background thread and hands it to a LabelListView. loadLabels shows
 * loading, then a new thread reads labels from a CachingLabelRepository built from the activity,
 * appends one extra item and posts the list to resultHandler, which hides loading and shows the
 * list.
 */
package com.ixsalia.print.selflabel.edit;

import android.os.Handler;
import android.os.Message;

import com.ixsalia.print.selflabel.repository.LabelRepository;
import com.ixsalia.print.selflabel.repository.impl.CachingLabelRepository;
import com.ixsalia.print.selflabel.view.LabelListView;
import com.ixsalia.template.TemplateListItem;
import com.ixsalia.ui.ActivityRoot;

import java.util.List;

public class LabelListPresenter {

    private LabelListView view;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the presenter, so
     * handleMessage runs there rather than on the worker thread.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            view.hideLoading();
            view.showLabels((List<TemplateListItem>) msg.obj);
        }
    };
    private LabelRepository repository;

    public LabelListPresenter(ActivityRoot activity, LabelListView view) {
        this.view = view;
        this.repository = new CachingLabelRepository(activity);
    }

    public void loadLabels() {
        view.showLoading();
        new Thread(() -> {
            Message message = resultHandler.obtainMessage();
            List<TemplateListItem> labels = repository.getLabels();
            labels.add(new TemplateListItem(1, null));
            message.obj = labels;
            resultHandler.sendMessage(message);
        }).start();
    }
}
