package app.base.server.url;

import com.ixsalia.db.DbApplication;

/** The address of the app's data server, as the application gives it for the current domains. */
public final class ServerUrlProvider {

    private ServerUrlProvider() {
    }

    public static String getServerUrl() {
        return DbApplication.Companion.getInstance().getServerUrl();
    }
}
