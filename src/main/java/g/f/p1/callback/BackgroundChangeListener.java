/*
 * Callback contract invoked when a background drawable should be replaced.
 */
package g.f.p1.callback;

/**
 * 更换背景时的回调接口
 */
public interface BackgroundChangeListener {
    void changeBackgroundDrawable();
}
