/*
 * Drives an on-screen keyboard made of several KeyboardView panels (letters, numbers, symbols,
 * digits only) held in a KeyBoardLinearlayout, typing into whichever bound EditText has focus. The
 * full constructor loads four Keyboard layouts from XML, hands them to the views and points every
 * view at one shared listener, so every key press arrives at onKey. onKey edits the focused
 * field's Editable directly, or switches panels by changing container visibility.
 * onInputTypeChanged picks the letter or number panel for the focused field. Letter case is shared
 * state: isUpperCase, the letter keys' labels and codes, and the shift icon change together in
 * toggleCase.
 */
package com.ixsalia.ui.keybord;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.audio.SoundPoolHolder;

import app.theme.ThemeHelper;

import java.util.List;

/**
 * 自定义键盘通用控制类
 */
public class KeyBoardController {
	
	private LqkKeyboardView letterView;
	private LqkKeyboardView numberView;
	private LqkKeyboardView symbolView;
	private LqkKeyboardView onlyNumberView;
	
	private LqkKeyboardView secondNumberView;
	
	private LinearLayout letterContainer;
	private LinearLayout numberContainer;
	private LinearLayout symbolContainer;
	
	private Keyboard numberKeyboard;
	private Keyboard onlyNumberKeyboard;
	private Keyboard letterKeyboard;
	private Keyboard symbolKeyboard;
	
	/**
	 * Fields the keys may type into; onKey acts on the first one that has focus. attach starts
	 * with an empty array, so keys do nothing until bindEditText is called.
	 */
	private EditText[] editTexts;
	
	private Drawable capitalDrawable = null;
	private Drawable lowercaseDrawable = null;
	
	/**
	 * Whether the letter keys currently carry upper-case labels and codes; starts false to match
	 * the lowercase shift icon set by initShiftIcon.
	 */
	private boolean isUpperCase = false;
	
	/**
	 * The keyboard of a pane (its layout_keyboard): where that is a KeyBoardLinearlayout its keys type into the
	 * field bound with bindEditText; otherwise the controller only keeps the bound field.
	 */
	public static KeyBoardController attach(View root) {
		View layout = root.findViewById(R.id.layout_keyboard);
		// Both checks are needed because the full constructor casts the layout and needs an
		// Activity to load keyboards and drawables; otherwise only the bound field is stored and
		// the keyboard fields stay null.
		if (layout instanceof KeyBoardLinearlayout && root.getContext() instanceof Activity) {
			return new KeyBoardController((Activity) root.getContext(), new EditText[0], (KeyBoardLinearlayout) layout);
		}
		return new KeyBoardController(new EditText[0]);
	}

	private KeyBoardController(EditText[] editTexts) {
		this.editTexts = editTexts;
	}

	/** The field the keys type into. */
	public void bindEditText(EditText editText) {
		// Replaces any earlier fields rather than adding to them.
		editTexts = new EditText[]{editText};
	}

	public KeyBoardController(Activity activity,
			EditText[] editTexts, KeyBoardLinearlayout keyboardLayout) {
		this.editTexts = editTexts;
		numberKeyboard = new Keyboard(activity, R.xml.qr_number);
		onlyNumberKeyboard = new Keyboard(activity, R.xml.qr_only_number);
		letterKeyboard = new Keyboard(activity, R.xml.qr_letter);
		symbolKeyboard = new Keyboard(activity, R.xml.qr_symbol);

		letterView = keyboardLayout.getLetterView();
		numberView = keyboardLayout.getNumberView();
		symbolView = keyboardLayout.getSymbolView();
		secondNumberView = keyboardLayout.getSecondNumberView();
		onlyNumberView = keyboardLayout.getOnlyNumberView();
		
		letterContainer = keyboardLayout.getLetterContainer();
		numberContainer = keyboardLayout.getNumberContainer();
		symbolContainer = keyboardLayout.getSymbolContainer();

		capitalDrawable = activity.getResources().getDrawable(R.drawable.keyboard_capital);
		lowercaseDrawable = ThemeHelper.getThemedDrawable(activity, R.drawable.keyboard_lowercase);
			
		// 这里区别于系统默认的输入法，不需要显示当前按键的预览。
		symbolView.setPreviewEnabled(false);
		secondNumberView.setPreviewEnabled(false);
		letterView.setPreviewEnabled(false);
		numberView.setPreviewEnabled(false);
		onlyNumberView.setPreviewEnabled(false);
		
		// Each view gets its layout before its listener; secondNumberView is given the same
		// numberKeyboard instance as numberView.
		onlyNumberView.setKeyboard(onlyNumberKeyboard);
		numberView.setKeyboard(numberKeyboard);
		letterView.setKeyboard(letterKeyboard);
		secondNumberView.setKeyboard(numberKeyboard);
		symbolView.setKeyboard(symbolKeyboard);
		
		symbolView.setOnKeyboardActionListener(keyActionListener);
		secondNumberView.setOnKeyboardActionListener(keyActionListener);
		letterView.setOnKeyboardActionListener(keyActionListener);
		numberView.setOnKeyboardActionListener(keyActionListener);
		onlyNumberView.setOnKeyboardActionListener(keyActionListener);
		// Runs last because it needs both letterKeyboard and lowercaseDrawable to be set.
		initShiftIcon();
	}
	
	private void initShiftIcon() {
		// Gives the shift key the lowercase icon at start, matching isUpperCase being false.
		List<Keyboard.Key> keys = letterKeyboard.getKeys();
		for (Keyboard.Key key : keys) {
			if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
				key.icon = lowercaseDrawable;
			}
		}
	}

	private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Keys pressed while no bound field has focus are ignored, including panel switches
			// and cancel.
			EditText editText = getFocusedEditText();
			if (editText == null) {
				return;
			}

			editText.playSoundEffect(SoundEffectConstants.CLICK); // 添加按键声音
			Editable editable = editText.getText(); // 获得当前得到焦点的EditText的里的值
			int start = editText.getSelectionStart();
			int len = editable.length();

			// -9 is this layout's own code.
			if (primaryCode == -9) { // 特殊字符，例如#/&123
				// Acts as a toggle: shows the symbol panel when it is hidden, otherwise returns to
				// letters.
				switchToSymbolPanel(symbolContainer.getVisibility() == View.GONE);
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {// 关闭软键盘
				hideAllContainers();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) { // 回退
				if (editable != null && len > 0) {
					// Removes one character before the selection start, so with a partial
					// selection the selected text stays. At start 0 the text is cleared only when
					// all of it is selected, e.g. "abc" selected from 0 to 3 becomes empty.
					if (start > 0) {
						editable.delete(start - 1, start);
					} else if (start == 0 && len == editText.getSelectionEnd()) {// 全选时清空
						editable.delete(0, len);
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {// 大小写切换
				toggleCase();
				// toggleCase changes the key objects in place; setting the keyboard again makes
				// the view redraw them.
				refreshLetterKeyboard();
			} else {
				if (start == 0 && len > 0 && len==editText.getSelectionEnd()) {//全选时先清空
					editable.delete(0, len);
				}
				// The key code is inserted as one char, so codes shifted by toggleCase type the
				// right case. When the whole text was selected it has just been cleared and start
				// is 0, so the char replaces it.
				editable.insert(start, Character.toString((char) primaryCode));
				// The symbol panel closes after one key, returning to letters.
				if (symbolContainer.getVisibility() == View.VISIBLE) {
					switchToSymbolPanel(false);
				}
			}

		}
	};
	
	private void refreshLetterKeyboard() {
		// Setting the same keyboard again makes the view rebuild and redraw its keys, so new
		// labels and the shift icon show.
		Keyboard keyboard = letterView.getKeyboard();
		letterView.setKeyboard(keyboard);
	}
	
	/**
	 * Shifts the code of each letter key by 32, the ASCII gap between cases: going to upper case,
	 * 'a' with code 97 becomes 'A' with 65, and back again. Keys without a letter label keep their
	 * codes, and the shift key only changes its icon.
	 */
	private void toggleCase() {
		List<Keyboard.Key> keys = letterKeyboard.getKeys();

		if (isUpperCase) {
			isUpperCase = false;
			for (Keyboard.Key key : keys) {
				if (key.label != null && isletter(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					key.codes[0] += 32;
				} else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
					key.icon = lowercaseDrawable;
				}
			}
		} else {
			isUpperCase = true;
			for (Keyboard.Key key : keys) {
				if (key.label != null && isletter(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] -= 32;
				} else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
					key.icon = capitalDrawable;
				}
			}
		}
	}
	
	public void setOnlyNumberLayoutParams(ViewGroup.LayoutParams params) {
		if (params != null) {
			onlyNumberView.setLayoutParams(params);
		}
	}
	
	public void setLetterLayoutParams(ViewGroup.LayoutParams params) {
		if (params != null) {
			letterView.setLayoutParams(params);
		}
	}
	
	public void hideAllContainers() {
		letterContainer.setVisibility(View.GONE);
		numberContainer.setVisibility(View.GONE);
		symbolContainer.setVisibility(View.GONE);
	}
	
	/**
	 * true hides the letters and shows the symbols. false hides the symbols and shows the letters
	 * only when the number panel is GONE, so an open number panel stays on its own.
	 */
	private void switchToSymbolPanel(boolean showSymbol) {
		if (showSymbol) {
			if (letterContainer.getVisibility() == View.VISIBLE) {
				letterContainer.setVisibility(View.GONE);
			}
			symbolContainer.setVisibility(View.VISIBLE);
		} else {
			if (numberContainer.getVisibility() == View.GONE) {
				letterContainer.setVisibility(View.VISIBLE);
			}
			symbolContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the first bound field that has focus, or null when none does or none is bound.
	 */
	public EditText getFocusedEditText() {
		for (EditText editText : editTexts) {
			if (editText.isFocused()) {
				return editText;
			}
		}
		return null;
	}
	
	/**
	 * The symbol panel is hidden even when no bound field has focus. Only exact TYPE_CLASS_NUMBER
	 * or TYPE_CLASS_PHONE values select the number panel; a value with flags added, such as a
	 * signed number, falls to letters.
	 */
	public void onInputTypeChanged(int myInputType) {
		symbolContainer.setVisibility(View.GONE);
		
		EditText focusedEditText = getFocusedEditText();
		if (focusedEditText == null) {
			return;
		}

		if (myInputType == InputType.TYPE_CLASS_NUMBER || myInputType == InputType.TYPE_CLASS_PHONE) {
			letterContainer.setVisibility(View.GONE);
			numberContainer.setVisibility(View.VISIBLE);
		} else {
			letterContainer.setVisibility(View.VISIBLE);
			numberContainer.setVisibility(View.GONE);

			// Switching to letters always starts in lower case.
			if (isUpperCase) {
				toggleCase();
				refreshLetterKeyboard();
			}
		}

	}
	
	/**
	 * 判断是否是英文字母
	 */
	private boolean isletter(String str) {
		String wordstr = "abcdefghijklmnopqrstuvwxyz";

		// True when the lowercased label is found anywhere in the alphabet string, so a single
		// letter of either case qualifies.
		if (wordstr.indexOf(str.toLowerCase()) > -1) {
			return true;
		} else {
			return false;
		}
	}
	public void setDisplayListener(SoundPoolHolder soundUtil) {
	}
}
