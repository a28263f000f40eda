package com.ixsalia.ordertool;

import android.content.Context;

import com.ixsalia.dcb.api.server.ServerConfig;
import com.ixsalia.dcb.api.server.ServerService;
import com.ixsalia.util.file.FileUtils;

import java.io.File;

public class ServerInitializer {
    /**
     * Configures the server to use ServerGet and marks it enabled. It then clears the save folder
     * before starting the service, so the service starts after the cleanup.
     */
    public ServerInitializer(Context c)
    {
        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setServerClassName(ServerGet.class.getName());
        serverConfig.setEnabled(true);


        File saveFolder = new File(ServerConfig.getSaveFolderPath());
        FileUtils.instance.deleteRecursive(saveFolder, false);

        ServerService.start(c);

    }
}
