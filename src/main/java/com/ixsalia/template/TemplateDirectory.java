/*
 * Builds per-template folder paths under the same external-storage root TagTemplateStore uses, and
 * creates each folder on request. The two built-in IDs resolve under an extra tagTemplate
 * subfolder, while other IDs sit directly under the root. Each public getter creates its folder
 * when missing, ignores whether mkdirs succeeded, and returns the path string.
 */
package com.ixsalia.template;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.ixsalia.infrastructure.R;

import java.io.File;

public class TemplateDirectory {

    /**
     * Example: ID "42" gives root/42, while ID "1606353022334" gives
     * root/tagTemplate/1606353022334. templateID must be non-null.
     */
    @NonNull
    private static String resolveTemplatePath(String templateID,Context context) {
        String dirPath;
        // These are the IDs in TagTemplateStore.builtinTemplateIds written as strings, so both
        // places must change together.
        if(templateID.equals("1606353022334") || templateID.equals("1606357329614")){
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+context.getString(R.string.pos_tag_template_directory)+ File.separator+"202304"+File.separator
                    + "tagTemplate" +File.separator+ templateID;
        }else {
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+context.getString(R.string.pos_tag_template_directory)+ File.separator+"202304"+File.separator+templateID;
        }
        return dirPath;
    }

    public static String getBackgroundDir(String templateID,Context context) {
        // Ends with a separator, unlike getTemplateDir, so callers can append a file name
        // directly.
        String dirPath = resolveTemplatePath(templateID,context)+ File.separator+"background"+ File.separator;
        File manualOrderPath = new File(dirPath);
        if (!manualOrderPath.exists()) {
            manualOrderPath.mkdirs();
        }
        return dirPath;
    }
    public static String getTemplateDir(String templateID,Context context) {
        String dirPath = resolveTemplatePath(templateID,context);
        File manualOrderPath = new File(dirPath);
        if (!manualOrderPath.exists()) {
            manualOrderPath.mkdirs();
        }
        return dirPath;
    }

    public static String getItemPicDir(String templateID,Context context) {
        String dirPath = resolveTemplatePath(templateID,context)+ File.separator+"itemPic"+ File.separator;
        File manualOrderPath = new File(dirPath);
        if (!manualOrderPath.exists()) {
            manualOrderPath.mkdirs();
        }
        return dirPath;
    }

    /**
     * Returns the same folder as getTemplateDir, but with a trailing separator.
     */
    public static String getTemplateBaseDir(String templateID,Context context) {
        String dirPath = resolveTemplatePath(templateID,context)+ File.separator;
        File manualOrderPath = new File(dirPath);
        if (!manualOrderPath.exists()) {
            manualOrderPath.mkdirs();
        }
        return dirPath;
    }

}
