package app.deletedata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixsalia.backup.BackupFileManager;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.network.ApiClient;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.util.network2.ResponseParser;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

/**
 * The two steps of deleting the shop's data: first a backup of the shop database is mailed to the address
 * the user gave (the delete dialog), then the server is asked to delete the data (the data delete screen).
 */
public class MailSender {
    private final Context context;
    private final DeleteDataCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String subject = "";

    public MailSender(Context context) {
        this(context, null);
    }

    public MailSender(Context context, DeleteDataCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Backs the shop database up and mails it to both addresses, off the main thread; the callback hears
     * onStart when the mail went, error with the reason when not.
     */
    public void sendMail(String to, String copyTo) {
        Schedulers.io().scheduleDirect(() -> {
            Pair<Boolean, Object> backup = BackupFileManager.createBackup(context, false);
            String error = null;
            if (!backup.getFirst()) {
                error = context.getString(R.string.pos_delete_data_backup_failed);
            } else if (!com.ixsalia.util.mail.MailSender.sendMail(new String[]{to, copyTo}, subject, subject,
                    new String[]{(String) backup.getSecond()})) {
                error = context.getString(R.string.pos_delete_data_mail_failed);
            }
            String failure = error;
            mainHandler.post(() -> {
                if (failure == null) {
                    callback.onStart();
                } else {
                    callback.error(failure);
                }
            });
        });
    }

    /**
     * Asks the server to delete the shop's data of the type (0 all data, 1 the transactions); the handler
     * gets 3 when it was deleted, 2 when the server refused and 4 when it could not be reached.
     */
    public void send(int deleteType, Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", new PreferenceManager2(context).getShopId());
        params.put("type", String.valueOf(deleteType));
        LqkResponse response = ApiClient.postMapForResult(params, ServerUrls.instance.dataDelete(), null);
        int what;
        if (!response.isSuccess()) {
            what = 4;
        } else {
            what = ResponseParser.INSTANCE.parseResult(response.getMessage(), null).isSuccess() ? 3 : 2;
        }
        handler.sendEmptyMessage(what);
    }
}
