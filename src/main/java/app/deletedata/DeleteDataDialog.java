/*
 * Dialog that collects a mailbox name and a picked domain, then mails a delete-data backup request
 * and shows its progress. The constructor binds views, fills initial values and attaches listeners
 * in that order, because the later steps use fields the earlier ones set. Submit validates the
 * input, switches to the sending state and passes the joined address to a MailSender created in
 * show(). That sender reports back through the DeleteDataCallback methods, which swap the buttons
 * and progress bar, dismiss the dialog and notify the ResultListener.
 */
package app.deletedata;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.ToastUtils;

/**
 * 删除数据对话框
 */
public class DeleteDataDialog extends BaseDialog implements DeleteDataCallback {
    private MailSender mailSender;//邮件发送器

    /**
     * 0 means delete all data and 1 means delete all transactions; it picks the title and the mail
     * subject.
     */
    private int deleteType;
    private TextView titleView;
    private TextView domainView;
    private EditText addressView;
    private TextView errorView;
    private TextView submitView;
    private TextView cancelView;
    private SpinnerDialog2 domainPicker;
    private ProgressBarCircularIndeterminate progressBar;
    private Context context;
    /**
     * Saved address pieces: index 0 fills the name field and index 1 the domain field; null when
     * none are stored.
     */
    String[] savedValues;
    private ResultListener listener;
    String[] domains;

    public DeleteDataDialog(Context context, int deleteType, ResultListener listener) {
        super(context, R.layout.dialog_delete_data);
        this.context = context;
        this.deleteType = deleteType;
        this.listener = listener;
        bindViews();
        initData();
        bindListeners();
    }

    private void initData() {
        savedValues = new PreferenceManager2(context).getMailAddressParts();
        // A boolean resource chooses between two domain array resources; the same array feeds the
        // picker below.
        domains = context.getResources().getStringArray(context.getResources().getBoolean(com.ixsalia.util.R.bool.is_ShowingIndustry) ? com.ixsalia.db.R.array.pos_mail_address : com.ixsalia.db.R.array.pos_mail_address_foreign);
        // Stored parts prefill both fields; with none, the name starts empty, the first domain is
        // shown and the soft keyboard opens.
        if (savedValues != null) {
            addressView.setText(savedValues[0]);
            domainView.setText(savedValues[1]);
            addressView.requestFocus();
        } else {
            addressView.setText("");
            addressView.requestFocus();
            domainView.setText(domains[0]);
            SoftInputUtils.INSTANCE.showSoftInput(context, addressView);
        }
        // The picked index maps straight into domains, so the shown domain is always one of its
        // entries.
        domainPicker = new SpinnerDialog2<>(context, domains, new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int i) {
                domainView.setText(domains[i]);
            }

            public void onVisibilityChanged(boolean visible) {
                DialogCallbacks.onVisibilityChanged(this, visible);
            }
        });
    }

    private void bindViews() {
        titleView = (TextView) mView.findViewById(com.ixsalia.db.R.id.title);
        domainView = (TextView) mView.findViewById(com.ixsalia.db.R.id.domain);
        addressView = (EditText) mView.findViewById(com.ixsalia.db.R.id.address);
        errorView = (TextView) mView.findViewById(com.ixsalia.db.R.id.tvError);
        submitView = (TextView) mView.findViewById(R.id.submit);
        cancelView = (TextView) mView.findViewById(com.ixsalia.db.R.id.cancel);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(com.ixsalia.db.R.id.ivProgress);

        // Any other deleteType keeps the title from the layout.
        if (deleteType == 0) {
            titleView.setText(context.getString(R.string.pos_delete_all_datas));
        } else if (deleteType == 1) {
            titleView.setText(context.getString(R.string.pos_delete_all_transactions));
        }
    }

    private void bindListeners() {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The two parts are joined with no separator: name "abc" and domain text "D" give
                // "abcD".
                final String mail =
                        addressView.getText().toString() + domainView.getText().toString();
                // An empty name is checked before connectivity, so when both problems occur only
                // the missing-input message shows.
                if (addressView.length() == 0) {
                    errorView.setText(R.string.pos_delete_data_mail_no_input);
                } else if (!NetworkUtils.isNetworkAvailable(context)) {
                    errorView.setText(com.ixsalia.db.R.string.pos_can_not_use_normally);
                } else {

                    // Hiding submit here keeps the user from sending twice while the mail is out.
                    showSendingState();

                    // deleteType 0 uses the all-data title; any other value falls to the
                    // transaction title.
                    final String title = deleteType == 0?
                            context.getString(R.string.pos_delete_all_backup_title): context.getString(R.string.pos_delete_transaction_backup_title);
                    PreferenceManager2 shopInfoCalculate = RootApplication.getPreferenceManager();
                    // The subject joins shop id, shop name, title and user name with underscores,
                    // e.g. 12, Shop, T and U give "12_Shop_T_U".
                    mailSender.setSubject(shopInfoCalculate.getShopId() + "_" + shopInfoCalculate.getShopName() + "_" + title +
                            "_" + shopInfoCalculate.getUserName());
                    // mailSender is assigned only in show(), so this relies on the dialog having
                    // been shown.
                    mailSender.sendMail(mail, "report@mail.example");
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                dismiss();
            }
        });

        domainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                domainPicker.show();
            }
        });
    }

    public interface ResultListener {
        void onResult(int resultListener);
    }

    @Override
    public void error(String error) {
        // Shows the failure text and restores submit and cancel so the user can retry.
        errorView.setText(error);
        submitView.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        // A new sender is made on every show, with this dialog as its callback.
        mailSender = new MailSender(context, this);
        super.show();
    }

    @Override
    public void onSuccess() {
        // Dismisses only while an owner activity exists and is alive, so with no owner activity
        // the dialog stays open; the toast below shows either way.
        if (getOwnerActivity() != null && !getOwnerActivity().isFinishing() && !getOwnerActivity().isDestroyed()) {
            dismiss();
        }
        ToastUtils.INSTANCE.showResource(context, R.string.type_del_ok);
    }

    @Override
    public void onStart() {
        // Switches to the deleting message, then closes the dialog under the same owner check as
        // onSuccess and reports result code 0 to the listener.
        errorView.setText(context.getString(R.string.pos_deleting_data));
        submitView.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        if (getOwnerActivity() != null && !getOwnerActivity().isFinishing() && !getOwnerActivity().isDestroyed()) {
            dismiss();
        }
        listener.onResult(0);
    }

    /**
     * Same layout swap as onStart, but with the sending message and without dismissing.
     */
    public void showSendingState(){
        errorView.setText(context.getString(R.string.pos_sending_mail));
        submitView.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }
}
