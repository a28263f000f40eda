/*
 * A RelativeLayout that measures once normally, then measures again with exact width and height
 * derived from the first pass. On construction it runs the same screen-size check as the other
 * layouts, but it logs only to Logger2.
 */
package com.ixsalia.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.log.Logger2;

/**
 * The measured height is tied to the width times aspectRatio. The one-argument constructor keeps
 * the default of 1.0, and the XML constructors read the attribute with the same default, so a layout
 * without aspectRatio is square.
 */
public class CustomerLayout extends RelativeLayout {

  private float aspectRatio = 1.0f;

  public CustomerLayout(Context context) {
    super(context);
    checkScreenSize();
  }

  /**
   * If CommonUtil rejects the screen size, it logs to Logger2 and requests the screen scale again;
   * the returned scale is not kept.
   */
  private void checkScreenSize() {
    if (!CommonUtil.isScreenSizeValid(getContext())) {
      String mag = "重新修改尺寸";
      Logger2.Companion.logInfo("CustomerLayout", (Object) mag);
      CommonUtil.getScreenScale(getContext());
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int parentWidth = getMeasuredWidth();
    int parentHeight = getMeasuredHeight();

    int measuredWidth = parentWidth;
    int measuredHeight = (int) (measuredWidth * aspectRatio);

    int measureSpecW = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY);
    int measureSpecH = View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY);

    Log.d("CustomerLayout", measureSpecW + " " + measureSpecH);
    // The second pass forces both EXACTLY specs, so children are laid out against the final size
    // and the result ignores the height the parent offered.
    super.onMeasure(measureSpecW, measureSpecH);
  }

  public CustomerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    checkScreenSize();
    // Reads only the attrs of this view with no default style, so a theme style cannot set
    // aspectRatio. The TypedArray is recycled after reading.
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomerLayout);
    aspectRatio = ta.getFloat(R.styleable.CustomerLayout_aspectRatio, 1.0f);
    ta.recycle();
  }

  public CustomerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    checkScreenSize();
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomerLayout);
    aspectRatio = ta.getFloat(R.styleable.CustomerLayout_aspectRatio, 1.0f);
    ta.recycle();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public CustomerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    checkScreenSize();
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomerLayout);
    aspectRatio = ta.getFloat(R.styleable.CustomerLayout_aspectRatio, 1.0f);
    ta.recycle();
  }
}
