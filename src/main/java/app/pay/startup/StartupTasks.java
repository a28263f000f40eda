package app.pay.startup;

import android.content.Context;

import com.ixsalia.pos.domain.config.DomainManager;

import app.pay.oss.OssFileClient;

/**
 * The tasks of the application's start: the domain configuration is fetched from the server once
 * the application is up ({@link #start}); each time DomainManager applies new domains it calls
 * {@link #run}, which drops what was made for the old ones.
 */
public final class StartupTasks {

    private StartupTasks() {
    }

    public static void start(Context context) {
        DomainManager.INSTANCE.fetchDomains(false);
    }

    public static void run() {
        OssFileClient.reset();
    }

    /** The name as stored: without surrounding blanks. */
    public static String formatName(String name) {
        return name == null ? "" : name.trim();
    }
}
