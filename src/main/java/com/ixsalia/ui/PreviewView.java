package com.ixsalia.ui;

/**
 * A full-screen picture preview: finds its views, lets its buttons close it, and loads the picture
 * it was opened for (WeChatProductPreview).
 */
public interface PreviewView {
    void findViews();

    void bindClickListeners();

    void loadImage();
}
