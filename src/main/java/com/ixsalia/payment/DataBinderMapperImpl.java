/*
 * Maps this module's two data-binding layouts to their generated binding classes. A layout
 * resource id is first turned into a small local number through `INTERNAL_LAYOUT_ID_LOOKUP`. The
 * root view's tag then selects and checks the matching Impl class. `InnerLayoutIdLookup` maps tag
 * strings back to layout ids, `InnerBrLookup` maps variable ids to names, and
 * `collectDependencies` names the other mappers the runtime can also use.
 */
package com.ixsalia.payment;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.payment.databinding.DialogOnlinePayByBarcodeBindingImpl;
import com.ixsalia.payment.databinding.NewDialogOnlinePayBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local numbers start at 1 because `SparseIntArray.get` returns 0 for a missing key, so 0
     * means the layout does not belong to this module.
     */
    private static final int LAYOUT_DIALOGONLINEPAYBYBARCODE = 1;

    private static final int LAYOUT_NEWDIALOGONLINEPAY = 2;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_online_pay_by_barcode, LAYOUT_DIALOGONLINEPAYBYBARCODE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_dialog_online_pay, LAYOUT_NEWDIALOGONLINEPAY);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: a layout id not in the table yields 0, the `if` is skipped, and the method
        // returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                // The tag is what names the layout variant, so a known layout id without a tag
                // throws instead of returning null.
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_DIALOGONLINEPAYBYBARCODE: {
                    // Only the `_0` tag is accepted. Any other tag throws
                    // `IllegalArgumentException` rather than falling through to null.
                    if("layout/dialog_online_pay_by_barcode_0".equals(tag)) {
                        return new DialogOnlinePayByBarcodeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_online_pay_by_barcode is invalid. Received: " + tag);
                }
                case  LAYOUT_NEWDIALOGONLINEPAY: {
                    if("layout/new_dialog_online_pay_0".equals(tag)) {
                        return new NewDialogOnlinePayBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for new_dialog_online_pay is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup, so `views[0]` below is always
        // present.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // With no cases listed, a known layout id still falls through to the null return, but
            // only after the tag check above.
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag yields 0, the same result as an unknown tag.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // `SparseArray.get` returns null for any id not listed in `InnerBrLookup`.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Lists the base-adapters mapper and the infrastructure module's mapper, so the
        // data-binding runtime can consult them as well.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.ixsalia.infrastructure.DataBinderMapperImpl());
        return result;
    }

    private static class InnerBrLookup {
        /**
         * Keys run from 0 to 3. The 5 is only the initial capacity.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(5);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "payViewModel");
            sKeys.put(2, "barcodeViewModel");
            sKeys.put(3, "isShow");
        }
    }

    private static class InnerLayoutIdLookup {
        /**
         * The keys are the same tag strings that `getDataBinder` accepts for each layout.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

        static {
            sKeys.put("layout/dialog_online_pay_by_barcode_0", com.ixsalia.payment.R.layout.dialog_online_pay_by_barcode);
            sKeys.put("layout/new_dialog_online_pay_0", com.ixsalia.payment.R.layout.new_dialog_online_pay);
        }
    }
}
