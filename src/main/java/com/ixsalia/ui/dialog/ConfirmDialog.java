/*
 * Builds a modal confirmation dialog from one inflated layout: a title, message text, optional
 * sub-message, checkbox and image, and up to three buttons whose look and callbacks depend on a
 * button mode number. The constructor picks the width ratio from the orientation, inflates the
 * layout and binds views and click listeners. The inflated view only becomes the dialog's content
 * in show, which then sizes the window from the display and the ratio or fixed values. A button
 * click may dismiss first and then calls the listener, and dismiss reports onDismiss and onClose
 * to any set listener, so those arrive before the button's own callback.
 */
package com.ixsalia.ui.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.theme.ThemeHelper;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.util.device.DisplayUtil;

public class ConfirmDialog extends BaseDialog2 {
  TextView messageView;
  TextView subMessageView;
  TextView htmlMessageView;

  TextView titleView;
  Button thirdButton;
  Button leftButton;
  Button rightButton;
  LinearLayout topLayout;
  LinearLayout thirdLayout;
  ScrollView scrollView;
  CheckBox checkBox;
  ImageView imageView;
  View dialogView;

  private ConfirmListener listener;

  /** 窗口宽度比例  */
  private double widthRatio = 0.3;
  /**
   * Fraction of the display height for the window. It only takes effect in show when above 0, and
   * a positive fixedHeight wins over it.
   */
  private double heightRatio = 0;
  /**
   * Window width in pixels. Any positive value replaces the ratio-based width in show.
   */
  private int fixedWidth = 0;
  /** 固定窗口高度 */
  private int fixedHeight = 0;
  /** 窗口container的宽度 */
  private int contentWidth = 0;
  /** 确定/取消时是否关闭弹窗 */
  private boolean dismissOnClick = true;
  /**
   * Layout whose width show sets to the window width when widthRatio is positive, or to
   * contentWidth when that is positive.
   */
  private LinearLayout rootLayout;

  /**
   * Parses the HTML, then swaps every URLSpan for a new URLSpan with the same URL, range and
   * flags, so the returned text carries plain link spans for LinkMovementMethod. For example, an
   * anchor around the word "here" keeps its link on exactly those four characters.
   */
  private CharSequence linkifyHtml(String htmlText) {
    Spanned sequence  = Html.fromHtml(htmlText);
    SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
    URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
    for(URLSpan span : urls) {
      removeLinkSpan(strBuilder, span);
    }
    return strBuilder;
  }

  private void removeLinkSpan(SpannableStringBuilder strBuilder, URLSpan span) {
    int start = strBuilder.getSpanStart(span);
    int end = strBuilder.getSpanEnd(span);
    int flags = strBuilder.getSpanFlags(span);
    strBuilder.removeSpan(span);
    strBuilder.setSpan(new URLSpan(span.getURL()), start, end, flags);
  }

  /**
   * The constructor that takes only a listener passes 1, which matches no case in bindViews, so
   * the layout's own button setup is kept as it is.
   */
  int buttonMode;//2=是和否两个按钮，3=中间显示单个按钮，4=显示第三个按钮
  private Context context;

  public ConfirmDialog(Context context, ConfirmListener listener) {
    this(context, 1, listener);
  }

  public ConfirmDialog(Context context, int buttonMode, ConfirmListener listener) {
    this(context, buttonMode, listener, true);
  }

  public ConfirmDialog(Context context, int buttonMode, ConfirmListener listener, boolean dismissOnClick) {
    super(context, R.style.pos_dialog);
    this.buttonMode = buttonMode;
    this.context = context;
    this.dismissOnClick = dismissOnClick;
    this.listener = listener;
    // In portrait the default width ratio rises from 0.3 to 0.6; for example, a 720-pixel-wide
    // display gives a 432-pixel window. setWidthRatio can still override this before show.
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      widthRatio = 0.6;
    }

    // The layout must be inflated before bindViews, which looks up every view in dialogView; the
    // layout is not attached to the dialog until show.
    setContentLayout(R.layout.pos_confirm_dialog_20150129);
    bindViews();
    bindClickListeners();
  }

  private void bindClickListeners() {
    // All three handlers follow one order: track the click, dismiss when dismissOnClick is set
    // (which already fires onDismiss and onClose), then make the button's callback.
    thirdButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
          if (dismissOnClick) {
          dismiss();
        }
        if (listener != null) {
          listener.onConfirm();
        }
      }
    });
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
          if (dismissOnClick) {
          dismiss();
        }
        if (listener != null) {
          // In mode 4 the left button reports only onExtra, because the third button carries
          // onConfirm there. In other modes it fires onConfirm followed by onExtra.
          if (buttonMode != 4)
            listener.onConfirm();
          listener.onExtra();
        }
      }
    });

    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          TrackViewHelper.trackViewOnClick(v);
          if (dismissOnClick) {
          dismiss();
        }
        if (listener != null) {
          listener.onCancel();
        }
      }
    });
  }

  private void bindViews() {
    // Not cancelable, so the back key does not close the dialog; it closes only through dismiss,
    // for example from the buttons.
    setCancelable(false);
    topLayout = (LinearLayout) dialogView.findViewById(R.id.ss_top);
    thirdLayout = (LinearLayout) dialogView.findViewById(R.id.confirm_third_lay);
    titleView = (TextView) dialogView.findViewById(R.id.ss_title);
    thirdButton = (Button) dialogView.findViewById(R.id.confirm_third);
    leftButton = (Button) dialogView.findViewById(R.id.confirm_left);
    rightButton = (Button) dialogView.findViewById(R.id.confirm_right);
    scrollView = (ScrollView) dialogView.findViewById(R.id.ss_ScrollView);
    // Mode 3 keeps only the left button, styled as a single centred bottom button. Mode 2 relabels
    // the pair as yes and no. Mode 4 reveals the third-button row and gives the left button the
    // centred background.
    switch (buttonMode) {
      case 3:
        rightButton.setVisibility(View.GONE);
        leftButton.setTextColor(ThemeHelper.getThemedColor(context,R.color.caveat_text_color));
        leftButton.setBackgroundResource(R.drawable.confirm_button_selector_bottomcenter);
        break;
      case 2:
        leftButton.setText(context.getString(R.string.pos_dialog_confirm_yes));
        leftButton.setTextColor(ThemeHelper.getThemedColor(context,R.color.caveat_text_color));
        rightButton.setText(context.getString(R.string.pos_dialog_confirm_no));
        rightButton.setTextColor(ThemeHelper.getThemedColor(context,R.color.main_text_color));
        break;
      case 4:
        leftButton.setBackgroundResource(R.drawable.confirm_button_selector_bottomcenter);
        thirdLayout.setVisibility(View.VISIBLE);
        break;
    }
    messageView = (TextView) dialogView.findViewById(R.id.ss_text);
    subMessageView = (TextView) dialogView.findViewById(R.id.ss_text2);
    TextView thirdMessageView = (TextView) dialogView.findViewById(R.id.ss_text3);
    checkBox = (CheckBox)dialogView.findViewById(R.id.ss_checkbox);
    imageView = (ImageView)dialogView.findViewById(R.id.imageView);
    // This looks up the same id as messageView, so the rich-text setters and the plain setters
    // write to one TextView and the last call wins.
    htmlMessageView = (TextView) dialogView.findViewById(R.id.ss_text);
    EditText editText = (EditText) dialogView.findViewById(R.id.ss_edit);
    rootLayout = (LinearLayout) dialogView.findViewById(R.id.ll_root);
  }

  public void setSubMessage(CharSequence text){
      subMessageView.setText(text);
      subMessageView.setVisibility(View.VISIBLE);
  }

  /**
   * 设置消息内容
   */
  public void setMessage(CharSequence text) {
    messageView.setText(text);
  }
  /**
   * 以HTML格式设置消息内容
   */
  public void setMessageHtml(String text) {
    messageView.setText(Html.fromHtml(text));
  }

  public void setPrimaryButtonText(String text){
      getPrimaryButton().setText(text);
  }

  public void setTitle(String title) {
    // A null title hides the header and gives the message 41 dp of top padding and 18 dp of bottom
    // padding instead. A non-null title clears that padding and shows the header again.
    if (title == null) {
      topLayout.setVisibility(View.GONE);
      scrollView.setBackgroundResource(R.drawable.confirm_button_selector_topcenter);
      messageView.setPadding(0,  DisplayUtil.display.dpToPx(context, 41.0F), 0,  DisplayUtil.display.dpToPx(context, 18.0F));
    } else {
      messageView.setPadding(0, 0,0,0);
      scrollView.setBackgroundColor(ThemeHelper.getThemedColor(context,R.color.first_background_color));
      topLayout.setVisibility(View.VISIBLE);
      titleView.setText(title);
    }

  }

  public Button getPrimaryButton(){
      // Mode 4 moves the confirm action to the third button, so the primary button, and every
      // setter that goes through it, targets that button instead of the left one.
      if(buttonMode != 4){
          return leftButton;
      }
      else{
          return thirdButton;
      }
  }

  public Button getRightButton(){
      return rightButton;
  }

  public Button getLeftButton(){
      return leftButton;
  }

  public void setCheckBoxText(CharSequence text){
    checkBox.setText(text);
    checkBox.setVisibility(View.VISIBLE);
  }

  public boolean isChecked(){
    return checkBox.isChecked();
  }

  public void centerMessage() {
    messageView.setGravity(Gravity.CENTER);
  }

  @Override
  public void show() {
    // The content view is set here rather than in the constructor, so setters called before show
    // configure views that are not yet attached.
    super.setContentView(dialogView);

    super.show();

    new ViewUtils().measureView(dialogView);

    // 触摸前隐藏滚动条
    scrollView.setVerticalScrollBarEnabled(false);
    // Returning false leaves each touch to the ScrollView, so scrolling still works after the bar
    // is re-enabled.
    scrollView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // 重新启用
        scrollView.setVerticalScrollBarEnabled(true);
        return false;
      }
    });

    // Sizing runs in this order: ratios of the display size first, then fixed sizes override them,
    // and the root layout is matched to the window width when widthRatio is positive. For example,
    // ratio 0.3 on a 1280-pixel display gives 384, but fixedWidth 500 makes it 500.
    Display d = ((WindowManager) context.getSystemService(
        Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕宽、高用
    WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
    if (heightRatio > 0) {
      p.height = (int) (d.getHeight() * heightRatio);
    }
    if (widthRatio > 0) {
      p.width = (int) (d.getWidth() * widthRatio);
    }

    //固定宽度的设置
    if (fixedWidth > 0) {
      p.width = fixedWidth;
    }

    if (fixedHeight > 0){
      p.height = fixedHeight;
    }
    //按宽度比例设置时
    if (widthRatio > 0 ) {
      // 改变根布局的width
      ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
      params.width = p.width;
      rootLayout.setLayoutParams(params);
    }
    getWindow().setAttributes(p); // 设置生效
    // contentWidth is applied after the window attributes and overwrites the root width chosen
    // above, so the content can differ in width from the window.
    if (contentWidth > 0) {
      // 改变根布局的width
      ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
      params.width = contentWidth;
      rootLayout.setLayoutParams(params);
    }
  }

  public void setImage(int resId){
    imageView.setImageResource(resId);
    imageView.setVisibility(View.VISIBLE);
  }

  public void setListener(ConfirmListener listener) {
    this.listener = listener;
  }

  public void setContentLayout(int layoutId) {
    dialogView = LayoutInflater.from(context).inflate(layoutId, null);
  }

  /**
   * 设置副消息的文字对齐方式
   * @param gravity
   */
  public void setSubMessageGravity (int gravity) {
    subMessageView.setGravity(gravity);
  }

  /**
   * 可显示html的富文本
   * @param text 带有html标签的文本，例如：<br/>
   */
  public void setRichMessage(String text){
    // Empty text leaves the view unchanged, and null text throws a NullPointerException at
    // length().
    if (text.length() > 0) {
      htmlMessageView.setVisibility(View.VISIBLE);
      htmlMessageView.setText(linkifyHtml(text));
      htmlMessageView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  /**
   * 某些地方需要设置信息的链接功能
   * @param text
   */
  public void setLinkedMessage(CharSequence text){
    messageView.setText(text);
    // Linkify scans the text for web addresses and turns them into link spans on the message view.
    Linkify.addLinks(messageView, Linkify.WEB_URLS);
  }
  public void setLinkedHtmlMessage(String html) {
    messageView.setText(linkifyHtml(html));
    // LinkMovementMethod makes the spans built by linkifyHtml respond to taps.
    messageView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * 设置窗口的宽度比率(0~1)，默认为：0.3，竖屏时为0.6
   * @param widthRatio
   */
  public void setWidthRatio(double widthRatio){
    this.widthRatio = widthRatio ;
  }
  public void setFixedWidth(int fixedWidth) {
    this.fixedWidth = fixedWidth;
  }

  public void setFixedHeight(int fixedHeight) {
    this.fixedHeight = fixedHeight;
  }

  public void setContentWidth(int width) {
    contentWidth = width;
  }

  public void setButtonLabel(String leftTxt){
    getPrimaryButton().setText(leftTxt);
  }

  public void setRightButtonText(CharSequence rightTxt){
    getRightButton().setText(rightTxt);
  }

  /**
   * 设置确定/取消/修改点击时是否关闭窗口，默认点击后会关闭窗口
   * @param dismissOnClick
   */
  public void setDismissOnClick(boolean dismissOnClick) {
    this.dismissOnClick = dismissOnClick;
  }

  // The same setters under the names other screens call them by.
  public void setTitleText(String title) {
    setTitle(title);
  }

  public void setMessageText(CharSequence text) {
    setMessage(text);
  }

  public void setConfirmText(CharSequence text) {
    getPrimaryButton().setText(text);
  }

  public void setCancelText(CharSequence text) {
    rightButton.setText(text);
  }

  @Override
  public void dismiss() {
    // Both callbacks fire on every dismiss when a listener is set, including a dismiss made by a
    // button click with dismissOnClick on.
    super.dismiss();
    if (listener != null) {
      listener.onDismiss();
      listener.onClose();
    }
  }

  /**
   * Callbacks for the buttons and for closing. Only onConfirm and onCancel must be implemented;
   * the others default to doing nothing.
   */
  public interface ConfirmListener {
    void onConfirm();
    void onCancel();
    default void onExtra() {
    }
    default void onDismiss() {
    }
    /** The dialog closed; the name some listeners use for onDismiss. */
    default void onClose() {
    }
  }
}
