/*
 * A RelativeLayout whose four constructors each check the screen size through CommonUtil after the
 * superclass is built. When the check fails, it logs the same message under the class's tag to
 * both Logger2 and TrackLogger, then calls CommonUtil.getScreenScale with the view's context.
 */
package com.ixsalia.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.log.Logger2;

import app.jaldevia.TrackLogger;

public class CustomerRelativeLayout extends RelativeLayout {

  public CustomerRelativeLayout(@NonNull Context context) {
    super(context);
    checkScreenSize();
  }

  /**
   * It runs last in each constructor, so getContext() already returns the context given. A valid
   * size does nothing.
   */
  private void checkScreenSize() {
    if (!CommonUtil.isScreenSizeValid(getContext())) {
      String mag = "重新修改尺寸";
      Logger2.Companion.logInfo("CustomerRelativeLayout", (Object) mag);
      TrackLogger.trackInfoLog("CustomerRelativeLayout", (Object) mag);
      CommonUtil.getScreenScale(getContext());
    }
  }

  public CustomerRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    checkScreenSize();
  }

  public CustomerRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs,
    int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    checkScreenSize();
  }

  /**
   * The four-argument RelativeLayout constructor exists only from API 21, so callers must check
   * the version first.
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public CustomerRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs,
    int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    checkScreenSize();
  }
}
