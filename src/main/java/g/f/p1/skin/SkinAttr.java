/*
 * Maps each skinnable view attribute to a routine that looks up a themed resource by name and
 * applies it to a view. Each constant stores the layout attribute name it handles and overrides
 * skin, which fetches a color or drawable from the ThemeResources currently held by ThemeManager
 * and returns without change when that lookup gives null. The background constants fall back from
 * a drawable to the default value of a color with the same name. keyBackground instead writes the
 * drawable into a private KeyboardView field by reflection.
 */
package g.f.p1.skin;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalia.ui.dotview.IconDotTextView;

import app.theme.ThemeManager;
import app.theme.ThemeResources;

import java.lang.reflect.Field;

/**
 * 需要进行换肤操作的属性的枚举类
 */
public enum SkinAttr {
    TEXT_COLOR("textColor") {
        @Override
        public void skin(View view, String resName) {
            ColorStateList color = getSkinResource().getColor(resName);
            // A missing color leaves the view unchanged.
            if (color == null) {
                return;
            }
            // IconDotTextView takes a single int, so the color is resolved for the view's current
            // drawable state, with 0 returned when no state in the list matches.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof IconDotTextView) {
				((IconDotTextView) view).setTextColor(color.getColorForState(((IconDotTextView) view).getDrawableState(), 0));
			}
        }
    },
    TEXT_COLOR_HINT("textColorHint") {
        @Override
        public void skin(View view, String resName) {
            ColorStateList color = getSkinResource().getColor(resName);
            if (color == null) {
                return;
            }
            if (view instanceof EditText) {
                ((EditText) view).setHintTextColor(color);
            }
			// An EditText also passes this check, since it extends TextView, so its hint color is
			// set twice with the same value.
			if (view instanceof TextView) {
				((TextView) view).setHintTextColor(color);
			}
        }
    },
	DOT_COLOR("dot_color") {
		@Override
		public void skin(View view, String resName) {
			ColorStateList color = getSkinResource().getColor(resName);
			if (color == null) {
				return;
			}
			if (view instanceof IconDotTextView) {
				final IconDotTextView iconDotTextView = (IconDotTextView) view;
				iconDotTextView.setDotColor(color.getColorForState(iconDotTextView.getDrawableState(), 0));
			}
		}
	},
	ICON_FONT_TEXT_COLOR("iconfontTextColor") {
		@Override
		public void skin(View view, String resName) {
			ColorStateList color = getSkinResource().getColor(resName);
			if (color == null) {
				return;
			}
			if (view instanceof IconDotTextView) {
				final IconDotTextView iconDotTextView = (IconDotTextView) view;
				iconDotTextView.setIconFontColor(color.getColorForState(iconDotTextView.getDrawableState(), 0));
			}
		}
	},
    BACKGROUND("background") {
        @Override
        public void skin(View view, String resName) {
            ThemeResources resource = getSkinResource();
            Drawable drawable = resource.getDrawable(resName);
            // Every branch below calls setViewDrawable, so a view of any type receives the
            // drawable.
            if (drawable != null) {
                if (view instanceof ImageView) {
                    setViewDrawable(drawable, view);
                } else if (view instanceof RelativeLayout) {
                    setViewDrawable(drawable, view);
                } else if (view instanceof TextView) {
                    setViewDrawable(drawable, view);
				} else if (view instanceof IconDotTextView) {
					setViewDrawable(drawable, view);
                } else if (view instanceof LinearLayout) {
                    setViewDrawable(drawable, view);
                } else if (view instanceof FrameLayout) {
                    setViewDrawable(drawable, view);
				} else if (view instanceof ListView) {
					setViewDrawable(drawable, view);
				} else if (view instanceof GridView) {
					setViewDrawable(drawable, view);
				} else {
					setViewDrawable(drawable, view);
				}
            } else {
				// With no drawable under this name, the color's default value becomes a flat
				// background.
				ColorStateList color = resource.getColor(resName);
				if (color != null) {
					view.setBackgroundColor(color.getDefaultColor());
				}
            }
        }
    },
    KEY_BACKGROUND_RESOURCE("keyBackground"){

		@Override
		public void skin(View view, String resName) {
			Drawable drawable = getSkinResource().getDrawable(resName);
			if (drawable != null && view instanceof KeyboardView) {
				// The field is looked up on the view's direct superclass, so it is found only when
				// that class declares mKeyBackground, for example a direct KeyboardView subclass;
				// otherwise the exception is printed and the view is still invalidated.
				final Class superclass = view.getClass().getSuperclass();

				try {
					final Field mkeyBackground = superclass.getDeclaredField("mKeyBackground");
					mkeyBackground.setAccessible(true);
					mkeyBackground.set(view, drawable);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				// Forces a redraw so the keys are painted with the new background.
				view.invalidate();
			}
		}
	},
	BACKGROUND_RESOURCE("background_resource") {
		@Override
		public void skin(View view, String resName) {
			ThemeResources resource = getSkinResource();
			Drawable drawable = resource.getDrawable(resName);
			if (drawable != null) {
				// Only a FrameLayout receives a drawable here, while the color fallback below
				// applies to any view.
				if (view instanceof FrameLayout) {
					setViewDrawable(drawable, view);
				}
			} else {
				ColorStateList color = resource.getColor(resName);
				if (color != null) {
					view.setBackgroundColor(color.getDefaultColor());
				}
			}
		}
	},
    SRC("src") {
        @Override
        public void skin(View view, String resName) {
            Drawable drawable = getSkinResource().getDrawable(resName);
            // Views other than ImageView are ignored.
            if (drawable != null && view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            }
        }
    };

	private static void setViewDrawable(Drawable drawable, View view) {
		// setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

    /**
     * Layout attribute name this constant handles, exposed through getResName.
     */
    private String mResName;

    public String getResName() {
        return mResName;
    }

    public ThemeResources getSkinResource() {
        // Fetched on every call instead of being cached, so skin always reads the theme current at
        // that moment.
        return ThemeManager.getInstance().getThemeResources();
    }

    SkinAttr(String resName) {
        this.mResName = resName;
    }

    /**
     * resName is the resource entry looked up in the theme, not the attribute name stored in
     * mResName.
     */
    public abstract void skin(View view, String resName);
}
