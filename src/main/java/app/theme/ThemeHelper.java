/*
 * Resolves colors, drawables and backgrounds from the active theme when ThemeManager holds
 * ThemeResources, and otherwise from the app's own resources. Each themed path turns the app
 * resource id into its entry name and looks that name up in the theme package, so the theme has to
 * use the app's resource names. An exception in any path falls back to the app resource with the
 * same id.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;

import com.ixsalia.infrastructure.R;

public class ThemeHelper {

    public static void applyWallpaper(ComponentActivity activity) {
        int resId = R.drawable.wallpaper_background;
        try {
            ThemeResources resources = ThemeManager.getInstance().getThemeResources();
            // Without a theme, the app's wallpaper drawable is used directly. With one, the id is
            // turned into text and then into its entry name, and the theme package is searched by
            // that name.
            Drawable drawable = resources == null ? activity.getResources().getDrawable(resId)
                    : resources.getDrawable(ThemeHelper.resolveResourceName(activity, resId + ""));
            activity.getWindow().setBackgroundDrawable(drawable);
        } catch (Exception e) {
            Drawable drawable = activity.getResources().getDrawable(resId);
            activity.getWindow().setBackgroundDrawable(drawable);
        }
    }

    public static ColorStateList getThemedColorStateList(Context context, int resId) {
        try {
            if (ThemeManager.getInstance().getThemeResources() == null) {
                return ContextCompat.getColorStateList(context, resId);
            } else {
                String resourceName = resolveResourceName(context, resId + "");
                // ThemeResources.getColor returns null when the theme lacks the name, and that
                // null is passed back to the caller as it is.
                return ThemeManager.getInstance().getThemeResources().getColor(resourceName);
            }
        } catch (Exception e) {
            return ContextCompat.getColorStateList(context, resId);
        }
    }

    public static Drawable getThemedDrawable(Context context, int resId) {
        try {
            ThemeResources resources = ThemeManager.getInstance().getThemeResources();
            if (resources == null) {
                return ContextCompat.getDrawable(context, resId);
            } else {
                Drawable drawable = resources.getDrawable(resolveResourceName(context, resId + ""));
                // A drawable missing from the theme falls back to the app's own drawable.
                if (drawable != null) {
                    return drawable;
                } else {
                    return ContextCompat.getDrawable(context, resId);
                }
            }
        } catch (Exception e) {
            return ContextCompat.getDrawable(context, resId);
        }
    }

    public static void setThemedTextColor(Context context, TextView textView, int resId) {
        try {
            if (ThemeManager.getInstance().getThemeResources() == null) {
                textView.setTextColor(ContextCompat.getColor(context, resId));
            } else {
                String resourceName = resolveResourceName(context, resId + "");
                ColorStateList colorStateList = ThemeManager.getInstance().getThemeResources().getColor(resourceName);

                // A single int is taken from the theme's ColorStateList for the view's current
                // drawable state, or 0 if no state matches. A null list throws inside the try, and
                // the app color is applied instead.
                textView.setTextColor(colorStateList.getColorForState(textView.getDrawableState(), 0));
            }
        } catch (Exception e) {
            textView.setTextColor(context.getResources().getColor(resId));
        }
    }

    public static int getThemedColor(Context context, int resId) {
        try {
            if (ThemeManager.getInstance().getThemeResources() == null) {
                return ContextCompat.getColor(context, resId);
            } else {
                String resourceName = resolveResourceName(context, resId + "");
                ColorStateList colors = ThemeManager.getInstance().getThemeResources().getColor(resourceName);
                // Only the list's default color is returned, so state-specific entries in the
                // theme do not affect the result.
                return colors.getDefaultColor();
            }
        } catch (Exception e) {
            return ContextCompat.getColor(context, resId);
        }
    }

    public static void setThemedBackground(Context context, View view, int resId) {
        try {
            ThemeResources resources = ThemeManager.getInstance().getThemeResources();
            if (resources == null) {
                view.setBackgroundResource(resId);
            } else {
                String resourceName = resolveResourceName(context, resId + "");
                Drawable drawable = resources.getDrawable(resourceName);
                if (drawable != null) {
                    // View.setBackground exists from Jelly Bean on; older versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(drawable);
                    } else {
                        view.setBackgroundDrawable(drawable);
                    }
                }
                // The same name is also tried as a color. If both a drawable and a color exist,
                // the color is applied second and replaces the drawable. The app resource is used
                // only when neither is found.
                ColorStateList colorStateList = resources.getColor(resourceName);
                if (colorStateList != null) {
                    view.setBackgroundColor(colorStateList.getDefaultColor());
                }
                if (drawable == null && colorStateList == null) {
                    view.setBackgroundResource(resId);
                }
            }
        } catch (Exception e) {
            view.setBackgroundResource(resId);
        }
    }

    private static String resolveResourceName(Context context, String resId) {
        try {
            // Returns null for text that is not an integer, or for an id with no entry in the
            // app's resources.
            int id = Integer.parseInt(resId);
            return context.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return null;
        }
    }
}
