package com.ixsalia.util.file.cloud.storage;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import java.io.File;
import java.io.IOException;

import app.pay.oss.OssFileClient;

/**
 * Error logs and store backups on the object storage. The folder names the bucket first, then the
 * path inside it ("bucket/store_backup"); the file is stored there under the given name.
 */
public final class ErrorLogUploader {

    private ErrorLogUploader() {
    }

    private static String bucket(String folder) {
        int slash = folder.indexOf('/');
        return slash < 0 ? folder : folder.substring(0, slash);
    }

    private static String key(String folder, String name) {
        int slash = folder.indexOf('/');
        return slash < 0 ? name : folder.substring(slash + 1) + "/" + name;
    }

    public static void upload(String folder, String name, File file) throws ClientException, ServiceException, IOException {
        OssFileClient.upload(bucket(folder), key(folder, name), file);
    }

    /** Writes the stored object to {@code file}; an object that isn't there fails with "object not exist". */
    public static void download(String folder, String name, File file) throws ClientException, ServiceException, IOException {
        try {
            OssFileClient.download(bucket(folder), key(folder, name), file);
        } catch (ServiceException e) {
            if ("NoSuchKey".equals(e.getErrorCode())) {
                throw new IOException("object not exist: " + key(folder, name), e);
            }
            throw e;
        }
    }
}
