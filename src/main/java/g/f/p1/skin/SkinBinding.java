/*
 * Pairs a resource name with a SkinAttr so apply can reskin a view.
 */
package g.f.p1.skin;

import android.view.View;

/**
 * 皮肤绑定信息
 */
public class SkinBinding {
    private String attrName;
    private SkinAttr attr;

    public SkinBinding(String attrName, SkinAttr attr) {
        this.attrName = attrName;
        this.attr = attr;
    }

    public void apply(View view) {
        attr.skin(view, attrName);
    }

}
