/*
 * Holds one view with its bindings and applies each to it, in list order, through applyAll.
 */
package g.f.p1.skin;

import android.view.View;

import java.util.List;

/**
 * 皮肤绑定 Set
 */
public class SkinBindingSet {
    private List<SkinBinding> bindings;
    private View view;

    public SkinBindingSet(View view, List<SkinBinding> bindings) {
        this.view = view;
        this.bindings = bindings;
    }

    public View getView() {
        return view;
    }

    public void applyAll() {
        // An empty list leaves the view untouched.
        for (SkinBinding binding: bindings) {
            binding.apply(view);
        }
    }
}
