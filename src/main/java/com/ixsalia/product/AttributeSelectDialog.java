/*
 * Builds the rule editor once; show then fills it for a new rule (null id) or an existing one and
 * opens it. The group row opens a picker over the stored groups. Save and delete check the
 * permission flags, write through ProductAttributeRuleDao, and report the outcome to whichever of
 * the listener and the callback are set. The id, groupId and commodityType fields are state shared
 * by show, the picker, save and delete, so show must run first. A successful save or delete closes
 * the dialog; a failure leaves it open with a toast.
 */
package com.ixsalia.product;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.db.entity.ProductAttributeGroupEntity;
import com.ixsalia.db.schema.ProductAttributeRuleDao;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;

/**
 * Adds, edits or deletes one attribute rule (name, price, coding, group) from the product
 * attribute screens. show/showAttribute with a null id opens it for a new rule. The result goes
 * to the listener or the callback with the rule's id, name, group and value.
 */
public class AttributeSelectDialog extends BaseDialog {

    /**
     * Both interfaces get the same results, but the coding differs: this listener's edit carries
     * it and its delete doesn't, while the Callback works the other way round.
     */
    public interface AttributeSelectListener {
        void onAttributeAdded(boolean success, String id, String name, String groupId, String commodityType, String value, String coding);

        void onAttributeEdited(boolean success, String id, String name, String groupId, String commodityType, String value, String coding);

        void onAttributeDeleted(boolean success, String id, String name, String groupId, String commodityType, String value);
    }

    public interface Callback {
        void onAttributeEdited(boolean success, String id, String name, String groupId, String commodityType, String value);

        void onAttributeAdded(boolean success, String id, String name, String groupId, String commodityType, String value, String coding);

        void onAttributeRemoved(boolean success, String id, String name, String groupId, String commodityType, String value, String coding);
    }

    /**
     * canCreate gates saving a new rule, canEdit saving an existing one and canDelete deleting; a
     * missing permission shows a toast and nothing is written or reported.
     */
    private final boolean canEdit;
    private final boolean canDelete;
    private final boolean canCreate;
    private final TextView titleView;
    private final EditText nameEdit;
    private final EditText valueEdit;
    private final EditText codingEdit;
    private final TextView groupText;
    private final View createBottom;
    private final View updateBottom;
    /**
     * Either, both or neither may be set; each one that is not null is told every result.
     */
    private AttributeSelectListener listener;
    private Callback callback;
    /**
     * Null while the dialog is for a new rule; save then makes a key of its own.
     */
    private String id;
    /**
     * The chosen group as the text of its numeric ID, set by show and by pickGroup; save refuses
     * to go on while it is null or empty.
     */
    private String groupId;
    /**
     * Only passed on to the listener and the callback; the dialog never reads it otherwise.
     */
    private String commodityType;

    public AttributeSelectDialog(Activity activity, boolean canEdit, boolean canDelete, boolean canCreate) {
        super(activity, R.layout.pos_attribute_dialog);
        this.canEdit = canEdit;
        this.canDelete = canDelete;
        this.canCreate = canCreate;
        setPositionTop();
        titleView = mView.findViewById(R.id.title);
        nameEdit = mView.findViewById(R.id.etAttributeName);
        valueEdit = mView.findViewById(R.id.etAttributeValue);
        codingEdit = mView.findViewById(R.id.etAttributeCoding);
        groupText = mView.findViewById(R.id.tvAttributeGroup);
        // Both rows stay hidden; save always passes false for the two flags that follow the value
        // in the dao calls.
        mView.findViewById(R.id.llDefaultSelect).setVisibility(View.GONE);
        mView.findViewById(R.id.llAllowMultipleSelect).setVisibility(View.GONE);
        mView.findViewById(R.id.llAttributeGroup).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            pickGroup();
        });
        createBottom = mView.findViewById(R.id.attribute_create_bottom);
        updateBottom = mView.findViewById(R.id.attribute_update_bottom);
        // With save-and-new hidden, a new rule can only be saved through attribute_create_save,
        // which closes the dialog on success.
        mView.findViewById(R.id.attribute_create_save_new).setVisibility(View.GONE);
        View.OnClickListener cancel = v -> {
            TrackViewHelper.trackViewOnClick(v);
            cancel();
        };
        // The create and update footers each have a cancel and a save button. The two buttons of
        // each pair run the same handler, and show decides which footer is visible.
        mView.findViewById(R.id.attribute_create_canal).setOnClickListener(cancel);
        mView.findViewById(R.id.canal).setOnClickListener(cancel);
        View.OnClickListener save = v -> {
            TrackViewHelper.trackViewOnClick(v);
            save();
        };
        mView.findViewById(R.id.attribute_create_save).setOnClickListener(save);
        mView.findViewById(R.id.sure).setOnClickListener(save);
        mView.findViewById(R.id.delete).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            delete();
        });
    }

    public void setListener(AttributeSelectListener listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void showAttribute(String id, String name, String groupId, String value, String commodityType, String coding) {
        show(id, name, groupId, value, commodityType, coding);
    }

    /**
     * Sets the rule state and the texts from the arguments, so a reused dialog keeps nothing from
     * its last rule; null texts become empty.
     */
    public void show(String id, String name, String groupId, String value, String commodityType, String coding) {
        this.id = id;
        this.groupId = groupId;
        this.commodityType = commodityType;
        boolean isNew = id == null;
        titleView.setText(isNew ? R.string.pos_product_attribute_add : R.string.pos_product_attribute_update);
        createBottom.setVisibility(isNew ? View.VISIBLE : View.GONE);
        updateBottom.setVisibility(isNew ? View.GONE : View.VISIBLE);
        nameEdit.setText(name == null ? "" : name);
        valueEdit.setText(value == null ? "" : value);
        codingEdit.setText(coding == null ? "" : coding);
        // The label starts as the prompt and is replaced by the stored group whose ID, as text,
        // equals groupId; e.g. "7" matches group 7. An unknown groupId keeps the prompt, but
        // groupId itself stays set and save accepts it.
        groupText.setText(R.string.pos_product_please_select);
        for (ProductAttributeGroupEntity group : loadGroups()) {
            if (String.valueOf(group.getGroupID()).equals(groupId)) {
                groupText.setText(group.getGroupName());
            }
        }
        super.show();
    }

    /**
     * Opens a dao for one read and closes it, so each call reads the groups again.
     */
    private ArrayList<ProductAttributeGroupEntity> loadGroups() {
        ProductAttributeRuleDao dao = new ProductAttributeRuleDao(mActivity);
        ArrayList<ProductAttributeGroupEntity> groups = dao.listAttributeGroups();
        dao.close();
        return groups;
    }

    private void pickGroup() {
        // names lines up with groups by index, so the picked index maps back to that group's ID.
        ArrayList<ProductAttributeGroupEntity> groups = loadGroups();
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).getGroupName();
        }
        new SpinnerDialog2<String>(mActivity, names, index -> {
            // Changes only the dialog's state; nothing is stored until save.
            groupId = String.valueOf(groups.get(index).getGroupID());
            groupText.setText(names[index]);
        }).show();
    }

    private void save() {
        boolean isNew = id == null;
        // A new rule needs canCreate, an existing one canEdit.
        if (!(isNew ? canCreate : canEdit)) {
            CommonUtil.showToastById(R.string.authorization_verification_return);
            return;
        }
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_attribute_name_not_null);
            return;
        }
        // A name with a single quote is refused before it reaches the dao.
        if (name.contains("'")) {
            ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_name_error);
            return;
        }
        if (groupId == null || groupId.isEmpty()) {
            ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_attribute_group_please_select);
            return;
        }
        String value = valueEdit.getText().toString().trim();
        String coding = codingEdit.getText().toString().trim();
        // A new rule's key is the current time in milliseconds as text; an existing rule keeps its
        // id.
        String key = isNew ? String.valueOf(System.currentTimeMillis()) : id;
        ProductAttributeRuleDao dao = new ProductAttributeRuleDao(mActivity);
        boolean ok = isNew ? dao.addAttribute(key, name, groupId, value, false, false, coding)
                : dao.updateAttribute(key, name, groupId, value, false, false, coding);
        // The dao's message is read before close and shown only when the write failed.
        String error = dao.getErrorMessage();
        dao.close();
        // Listener and callback are told even when the write failed, with ok false, so they must
        // check the flag before acting.
        if (isNew) {
            if (listener != null) listener.onAttributeAdded(ok, key, name, groupId, commodityType, value, coding);
            if (callback != null) callback.onAttributeAdded(ok, key, name, groupId, commodityType, value, coding);
        } else {
            if (listener != null) listener.onAttributeEdited(ok, key, name, groupId, commodityType, value, coding);
            if (callback != null) callback.onAttributeEdited(ok, key, name, groupId, commodityType, value);
        }
        if (ok) {
            ToastUtils.INSTANCE.showResource(mActivity, isNew ? R.string.pos_product_created : R.string.pos_product_updated);
            cancel();
        } else {
            ToastUtils.INSTANCE.show3(mActivity, error);
        }
    }

    private void delete() {
        // Deleting needs canDelete, whichever mode the dialog was opened in.
        if (!canDelete) {
            CommonUtil.showToastById(R.string.authorization_verification_return);
            return;
        }
        ProductAttributeRuleDao dao = new ProductAttributeRuleDao(mActivity);
        boolean ok = dao.deleteSpec(id);
        dao.close();
        // Name, value and coding are taken from the edit fields as they stand, which may differ
        // from the stored rule if the user typed before deleting.
        String name = nameEdit.getText().toString().trim();
        String value = valueEdit.getText().toString().trim();
        if (listener != null) listener.onAttributeDeleted(ok, id, name, groupId, commodityType, value);
        if (callback != null) callback.onAttributeRemoved(ok, id, name, groupId, commodityType, value, codingEdit.getText().toString().trim());
        // A failed delete shows the batch-fail message and leaves the dialog open for another try.
        ToastUtils.INSTANCE.showResource(mActivity, ok ? R.string.pos_product_deleted : R.string.pos_product_batch_fail);
        if (ok) {
            cancel();
        }
    }
}
