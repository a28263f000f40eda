/*
 * Loads, saves, finds and deletes print templates stored as JSON files under a fixed folder on
 * external storage. The first time that folder is created, it is seeded from a bundled zip asset.
 * loadTemplates reads every listed file into a TemplateListItem list and moves templates whose IDs
 * are in builtinTemplateIds to the end; findTemplate searches that list. Saving and deleting
 * resolve the per-template folder through TemplateDirectory, which places the built-in IDs under a
 * separate subfolder.
 */
package com.ixsalia.template;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixsalia.db.util.FileIo;
import com.ixsalia.infrastructure.R;
import com.ixsalia.util.file.FileUtils;
import com.ixsalia.util.file.ZipUtil;
import com.ixsalia.util.helpers.JsonUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 该类中 tagTemplateID 一律为 long
 */
public class TagTemplateStore {
    /**
     * Supplies string resources and assets, and is passed on to TemplateDirectory.
     */
    private Context context;

    public TagTemplateStore(Context mContext) {
        this.context = mContext;
    }

    /**
     * The root is external storage, then the pos_tag_template_directory string, then 202304, the
     * same root TemplateDirectory builds.
     */
    @NonNull
    private File getTemplateDirectory() {
        String dirPath= Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+this.context.getString(R.string.pos_tag_template_directory)+ File.separator+"202304";
        File tagTemplateDir= new File(dirPath);
        // The unzip runs only when mkdirs reports it created the folder. If unzipping then fails,
        // the folder still exists, so later calls skip seeding.
        if (!tagTemplateDir.exists()) {
            boolean mkdirs =  tagTemplateDir.mkdirs();
            if(mkdirs){
                try {
                    // 首次创建目录时解压内置模板
                    ZipUtil.INSTANCE.unzipStream(tagTemplateDir.getAbsolutePath(),context.getAssets().open("tagTemplate.zip"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tagTemplateDir;
    }

    /**
     * 获取模板列表，这里特殊模板放后面
     */
    public List<TemplateListItem> loadTemplates() {
        // Each item gets itemType 0.
        final List<TemplateListItem> data = new ArrayList<>();
        final File dir = getTemplateDirectory();
        final List<File> allFiles = new ArrayList<>();
        // FileIo.listFiles fills allFiles, which the loop below reads.
        FileIo.listFiles(dir, allFiles,".tagTemplate");
        // The try wraps the whole loop, so an exception on one file stops reading the rest while
        // keeping the items already added.
        try {
            int itemID = 0;
            for (File file : allFiles) {
                final PrintTemplate printTemplate;
                final String json = FileIo.readText(file.getAbsolutePath());
                if (TextUtils.isEmpty(json)) {
                    continue;
                }
                printTemplate = JsonUtils2.fromJson(json, PrintTemplate.class);

                TemplateListItem templateListItem = new TemplateListItem(0, printTemplate);
                // position is the read order before the reordering below. After built-in templates
                // move to the end, it no longer matches the list index.
                templateListItem.position = itemID;
                itemID++;

                data.add(templateListItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //特殊模板移到最后
        List<TemplateListItem> videoTemplate = new ArrayList<>();
        // Built-in templates move in the order of builtinTemplateIds, and all other items keep
        // their relative order.
        for (long templateId : builtinTemplateIds) {
            for (Iterator<TemplateListItem> iterator = data.iterator(); iterator.hasNext(); ) {
                TemplateListItem templateListItem = iterator.next();
                if(templateListItem.template.tagTemplateID == templateId){
                    videoTemplate.add(templateListItem);
                    iterator.remove();
                }
            }
        }

        data.addAll(videoTemplate);
        return data;
    }

    /**
     * The file sits in the folder TemplateDirectory.getTemplateDir resolves, which that call
     * creates if needed; ID 42 gives TagTemplate42.tagTemplate. An existing file is deleted and
     * recreated empty before writing. The result is whatever FileIo.writeText returns.
     */
    public boolean saveTemplate(PrintTemplate printTemplate) {
        String templatePath = TemplateDirectory.getTemplateDir(printTemplate.tagTemplateID + "", context);
        File templateFile = new File(templatePath, "TagTemplate" + printTemplate.tagTemplateID + ".tagTemplate");
        if (templateFile.exists()) {
            templateFile.delete();
            try {
                templateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String json = JsonUtils2.toJson3(printTemplate);
        return FileIo.writeText(templateFile.getAbsolutePath(), json);
    }

    /**
     * position here is counted over loadTemplates' reordered list, so it can differ from the
     * position loadTemplates set. If two templates share an ID, the last one wins. Returns null
     * when none matches, otherwise a fresh TemplateListItem with itemType 0.
     */
    public TemplateListItem findTemplate(long tagTemplateID) {
        int i = 0;
        TemplateListItem selectedTemplate = null;
        getTemplateDirectory();
        List<TemplateListItem> templateListItems = loadTemplates();
        for (TemplateListItem templateListItem : templateListItems) {
            PrintTemplate printTemplate = templateListItem.template;
            if (tagTemplateID == printTemplate.tagTemplateID) {
                selectedTemplate = new TemplateListItem(0, printTemplate);
                selectedTemplate.position = i;
            }
            i++;
        }
        return selectedTemplate == null ? null : selectedTemplate;
    }

    /**
     * Removes the template's whole folder, including its background and itemPic subfolders.
     * getTemplateDir creates the folder when missing, so exists is false only if that creation
     * failed, and then true is returned.
     */
    public boolean deleteTemplate(@NotNull PrintTemplate model) {
        String templatePath = TemplateDirectory.getTemplateDir(model.tagTemplateID+ "", context);
        File templateFile = new File(templatePath);
        boolean result = true;
        if (templateFile.exists()) {
            result = FileUtils.INSTANCE.deleteDir(templateFile);
        }
        return result;
    }



    /**
     * 特殊的模板id，在列表中排在最后。
     */
    public static final long[] builtinTemplateIds = new long[] { 1606353022334L, 1606357329614L };

}
