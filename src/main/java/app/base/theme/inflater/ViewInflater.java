/*
 * Supplies views to an activity's inflater factory in three tries. First, a fixed set of bare
 * framework widget names maps to AppCompat classes. Next, a name containing a dot is created as a
 * full class name. Otherwise, the bare name is tried under each framework package prefix in turn.
 * A null result from every try hands creation back to the LayoutInflater itself.
 */
package app.base.theme.inflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.*;

/**
 * Creates the views of an activity's layouts for its LayoutInflater factory: framework widgets
 * become their AppCompat versions (tinted, vector-aware), other tags are created by class name.
 * Returns null when a view cannot be created here, so the LayoutInflater creates it itself.
 */
public class ViewInflater {

    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    public View createView(View parent, String name, Context context, AttributeSet attrs,
                           boolean inheritContext, boolean readAndroidTheme, boolean readAppTheme,
                           boolean wrapContext) {
        // With inheritContext set, children are built with the parent's context instead of the one
        // passed in.
        if (inheritContext && parent != null) {
            context = parent.getContext();
        }
        View view = createAppCompatView(name, context, attrs);
        if (view != null) {
            return view;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // A dot marks a full class name, such as a custom view, so it is created with no prefix.
        if (name.indexOf('.') >= 0) {
            return create(inflater, name, null, attrs);
        }
        // Prefixes are tried in order, so "WebView" fails under android.widget. and android.view.
        // and is then found under android.webkit.
        for (String prefix : PREFIXES) {
            view = create(inflater, name, prefix, attrs);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private View createAppCompatView(String name, Context context, AttributeSet attrs) {
        // Only exact bare tag names match here; a qualified name like android.widget.TextView
        // falls through and is created as the plain framework class.
        switch (name) {
            case "TextView": return new AppCompatTextView(context, attrs);
            case "ImageView": return new AppCompatImageView(context, attrs);
            case "Button": return new AppCompatButton(context, attrs);
            case "EditText": return new AppCompatEditText(context, attrs);
            case "Spinner": return new AppCompatSpinner(context, attrs);
            case "ImageButton": return new AppCompatImageButton(context, attrs);
            case "CheckBox": return new AppCompatCheckBox(context, attrs);
            case "RadioButton": return new AppCompatRadioButton(context, attrs);
            case "CheckedTextView": return new AppCompatCheckedTextView(context, attrs);
            case "AutoCompleteTextView": return new AppCompatAutoCompleteTextView(context, attrs);
            case "MultiAutoCompleteTextView": return new AppCompatMultiAutoCompleteTextView(context, attrs);
            case "RatingBar": return new AppCompatRatingBar(context, attrs);
            case "SeekBar": return new AppCompatSeekBar(context, attrs);
            case "ToggleButton": return new AppCompatToggleButton(context, attrs);
            default: return null;
        }
    }

    /**
     * ClassNotFoundException and InflateException become null so the prefix loop can move to the
     * next package; other exceptions propagate to the caller.
     */
    private static View create(LayoutInflater inflater, String name, String prefix, AttributeSet attrs) {
        try {
            return inflater.createView(name, prefix, attrs);
        } catch (ClassNotFoundException | InflateException notHere) {
            return null;
        }
    }
}
