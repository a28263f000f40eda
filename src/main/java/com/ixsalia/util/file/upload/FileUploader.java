package com.ixsalia.util.file.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import java.io.File;
import java.io.IOException;

import app.pay.oss.OssFileClient;

/**
 * Sends a log or backup file to the object storage. The folder names the bucket first, then the
 * path inside it ("bucket/operation-log"); the file is stored there under the given name.
 */
public final class FileUploader {

    private FileUploader() {
    }

    public static void upload(String folder, String name, File file) throws ClientException, ServiceException, IOException {
        int slash = folder.indexOf('/');
        String bucket = slash < 0 ? folder : folder.substring(0, slash);
        String key = slash < 0 ? name : folder.substring(slash + 1) + "/" + name;
        OssFileClient.upload(bucket, key, file);
    }
}
