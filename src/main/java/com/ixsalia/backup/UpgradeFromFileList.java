/*
 * Lets the user pick a backup file from a list of the files with the "apk" extension found in the
 * backup folder. onCreate reads the folder path from BackupSettings and fills the static fileNames
 * through loadFileList. It then turns each name into a list row and binds the rows to the
 * ListView. Row clicks, the back button and the help button are each handled by a separate
 * listener object built with this activity. If the folder cannot be listed, the user sees a toast
 * and the activity closes.
 */
package com.ixsalia.backup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsalia.util.file.FileListUtil;
import com.ixsalia.util.BackupSettings;
import com.ixsalia.vip.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpgradeFromFileList extends Activity {
    String backupPath;
    /**
     * Filled only by loadFileList and read by buildFileItems, so the list must be loaded before
     * rows are built. Being static, it is shared by every instance of this activity.
     */
    static String[] fileNames;//用于保存文件名称
    /**
     * Passed to FileListUtil.listFileNames, which picks which files in the backup folder are
     * listed.
     */
    private String fileExtension = "apk";
    private SimpleAdapter adapter;
    private List<HashMap<String, Object>> data;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //使用自定义的Title，注意：这些代码必须在setContentView之前调用

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//设置自定义标题

        setContentView(com.ixsalia.diamond.R.layout.backup_menu_activity);//设置备份界面布局

        // Applies the custom title layout; this only works after the feature was requested and the
        // content view was set above.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.eleme.R.layout.ui_titlebar);

        ((Button)this.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn)).setVisibility(View.GONE);

        BackupSettings bs = new BackupSettings(UpgradeFromFileList.this);
        backupPath = bs.getBackupPath();
        // The settings object is closed as soon as the path is read, because nothing later in the
        // activity uses it.
        bs.close();


        // A null listing is the only failure case. An empty folder still passes and shows an empty
        // list.
        if (loadFileList(backupPath)) {
            this.data = buildFileItems();
            // SimpleAdapter copies the "title" value of each map into um_useracount and the "icon"
            // value into um_actionmap. For example, two file names give two rows, each with the
            // right-arrow drawable.
            this.adapter = new SimpleAdapter(UpgradeFromFileList.this,
                    this.data, com.ixsalia.diamond.R.layout.simpletextview_4, new String[] { "title",
                    "icon" }, new int[] { com.ixsalia.diamond.R.id.um_useracount,
                    com.ixsalia.diamond.R.id.um_actionmap });
            ListView list = (ListView) findViewById(com.ixsalia.diamond.R.id.backup_menu_list);
            list.setAdapter(this.adapter);
            list.setOnItemClickListener(itemClickListener);
            this.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_back_btn).setOnClickListener(backClickListener);
            ((Button)this.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn)).setOnClickListener(helpClickListener);
            ((TextView)this.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt)).setText(R.string.backup_load_file_title);
            ((LinearLayout)this.findViewById(com.ixsalia.diamond.R.id.backup_load_file_tips)).setVisibility(View.VISIBLE);
        } else {
            // On failure no adapter or listeners are set up; finish closes the activity straight
            // after the toast.
            Toast.makeText(this, getString(R.string.backup_path_is_wrong), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 文件列表项点击事件
     */
    AdapterView.OnItemClickListener itemClickListener = new FileListItemClickListener(this);
    /**
     * 返回按钮
     */
    View.OnClickListener backClickListener = new FileListBackClickListener(this);


    /**
     * 帮助按钮触发事件
     */
    View.OnClickListener helpClickListener = new FileListHelpClickListener(this);

    /**
     * 备份文件列表
     *
     * @return 列表数据
     */
    private List<HashMap<String, Object>> buildFileItems() {
        List<HashMap<String, Object>> l = new ArrayList<HashMap<String, Object>>();
        // Builds one map per file name in array order, so row positions match indexes into
        // fileNames. An empty array gives an empty list.
        for (int j = 0; j < fileNames.length; j++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", fileNames[j]);
            map.put("icon", R.drawable.right_arrow);
            l.add(map);
        }
        return l;
    }

    /**
     * 根据指定的路径，获取对应文件类型并保存到对应数组中
     *
     * @param path 指定的路径
     * @return 返回查询是否成功，成功true，失败false
     */
    private boolean loadFileList(String path) {
        fileNames = FileListUtil.listFileNames(path, fileExtension);
        // Success means only that the listing returned an array, which may be empty.
        return fileNames != null;
    }
}
