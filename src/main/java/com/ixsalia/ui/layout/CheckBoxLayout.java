/*
 * Combines a label TextView and an IconFontToggleButton, inflated from a layout resource, into one
 * RelativeLayout styled through the CheckBoxLayout attributes. The attribute constructor asks
 * initLayoutId for the layout first, so subclasses can change layoutId before anything is
 * inflated. It then looks up the views by id and applies the attributes. Clicks, clickable and
 * enabled state are forwarded to the toggle button, and setOnRootClickListener attaches a listener
 * to the inner root view.
 */
package com.ixsalia.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.ToggleClickListener;

/**
 * 由checkbox文本构成的自定义控件。<br/>
 * 通过样式文件来定义自定义属性的值，语法是： <pre>
 * {@code
 * <declare-styleable name="CheckBoxLayout">
 * <attr name="text" format="string"/>       //标题
 * <attr name="textColor" format="color" />  //标题颜色
 * <attr name="textSize" format="dimension"/>//标题文字大小
 * </declare-styleable>}
 * </pre>
 * 
 */
public class CheckBoxLayout extends RelativeLayout {
	//标题
	private TextView labelView;
	//勾选按钮
	private IconFontToggleButton checkBox;
	private View rootView;

	/**
	 * Read by the constructor right after initLayoutId, so an override must set it there rather
	 * than later.
	 */
	protected int layoutId = R.layout.checkbox_layout;

	public CheckBoxLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayoutId();
		inflate(context, layoutId, this);
		// 获取对象
		rootView = findViewById(R.id.rl_root);
		labelView = (TextView) findViewById(R.id.tvLable);
		checkBox = (IconFontToggleButton) findViewById(R.id.cb);
		// 获取属性并赋值
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxLayout);
		final int count = typedArray.getIndexCount();
		int drawableWidth = 0, drawableHeight = 0;
		// Walks only the attributes actually set in XML; absent ones leave the inflated layout's
		// values in place.
		for (int i = 0; i < count; i++) {
			int index = typedArray.getIndex(i);
			if (index == R.styleable.CheckBoxLayout_text) {
				labelView.setText(typedArray.getString(R.styleable.CheckBoxLayout_text));
			} else if (index == R.styleable.CheckBoxLayout_textColor) {
				labelView.setTextColor(typedArray.getColor(R.styleable.CheckBoxLayout_textColor, 0xFFFFFFFF));
			} else if (index == R.styleable.CheckBoxLayout_textSize) {
				// The size is read in pixels and applied as pixels, so it is not scaled a second
				// time.
				labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.CheckBoxLayout_textSize, 16));
			} else if (index == R.styleable.CheckBoxLayout_rightImageDrawable) {
				checkBox.setBackground(typedArray.getDrawable(R.styleable.CheckBoxLayout_rightImageDrawable));
			} else if (index == R.styleable.CheckBoxLayout_drawableWidth) {
				drawableWidth = typedArray.getDimensionPixelSize(R.styleable.CheckBoxLayout_drawableWidth, 0);
			} else if (index == R.styleable.CheckBoxLayout_drawableHeight) {
				drawableHeight = typedArray.getDimensionPixelSize(R.styleable.CheckBoxLayout_drawableHeight, 0);
			}
		}
		//重新设置图片宽高
		if (drawableWidth > 0 && drawableHeight > 0) {
			ViewGroup.LayoutParams layoutParams = checkBox.getLayoutParams();
			layoutParams.width = drawableWidth;
			layoutParams.height = drawableHeight;
			checkBox.setLayoutParams(layoutParams);
		}

		typedArray.recycle();
	}
	protected void initLayoutId() {
	}

	public CheckBoxLayout(Context context) {
		super(context);

	}

	public void setLabel(CharSequence text) {
		labelView.setText(text);
	}

	/**
	 * 设置勾选状态
	 */
	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);

	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	@Override
	public boolean performClick() {
		// Toggles the button first, then lets the layout's own click handling run.
		checkBox.performClick();
		return super.performClick();
	}

	@Override
	public void setClickable(boolean clickable) {
		checkBox.setClickable(clickable);
		super.setClickable(clickable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the button is enabled or disabled; the layout's own enabled state does not change.
		checkBox.setEnabled(enabled);
	}
	
	public IconFontToggleButton getCheckBox() {
		return checkBox;
	}

	/**
	 * 设置标签颜色
	 *
	 * @param color
	 *            标签颜色
	 */
	public void setLabelColor(int color) {
		labelView.setTextColor(color);
	}

	/**
	 * 设置根View的点击事件
	 */
	public void setOnRootClickListener(ToggleClickListener toggleClickListener) {
		rootView.setOnClickListener(toggleClickListener);
	}

}
