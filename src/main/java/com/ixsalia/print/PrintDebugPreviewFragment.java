/*
 * Shows a debug preview of how printed text will look. onCreateView inflates the layout and builds
 * fixed sample content with PrintContentBuilder. PrintTextBuilder.buildPreview then renders it as
 * styled text in a single TextView.
 */
package com.ixsalia.print;

import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.print.builder.PrintContentBuilder;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ViewUtils;

public class PrintDebugPreviewFragment extends FragmentRoot {
    PreviewViews views;

    private void showPreview(PrintContent content, int width) {
        // The result is a Spannable, so any styling produced for the printer look is kept when it
        // is set on the TextView.
        Spannable printerLook = PrintTextBuilder.buildPreview(getActivity(), content, width);
        views.previewText.setText(printerLook);
    }

    private PrintContent buildSampleContent() {
        // Sample data only: it sets column and alignment arrays for two and then three columns. It
        // then adds one two-cell and one three-cell row, all with the same text, to exercise the
        // layout.
        PrintContentBuilder builder = new PrintContentBuilder();
        builder.setColumns(new int[]{1, 32});
        builder.setAlignments(new int[]{2, 0});
        builder.setColumns(new int[]{1, 12, 32});
        builder.setAlignments(new int[]{2, 1, 0});
        builder.addRow("123456", "123456");
        builder.addRow(new String[] {"123456", "123456", "123456"});
        return builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = PreviewViews.inflate(inflater);

        // 58 mm paper width
        showPreview(buildSampleContent(), 58);

        return views.root;
    }

    public static class PreviewViews {
        public View root;
        public TextView previewText;

        public PreviewViews(View root) {
            this.root = root;
            previewText = (TextView) ViewUtils.findView(root, com.ixsalia.diamond.R.id.tv_preview);
        }

        public static PreviewViews inflate(LayoutInflater inflater) {
            // Inflated with no parent; the fragment returns root from onCreateView and the
            // framework attaches it to the container.
            View rootView = inflater.inflate(com.ixsalia.diamond.R.layout.fragment_print_debug_preview, null);
            return new PreviewViews(rootView);
        }
    }
}
