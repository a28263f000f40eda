package lib.agate.dcb.api.config;

/**
 * The LAN order link's client settings (not in the first commit; written from its one implementor,
 * com.ixsalia.dcb.api.client.AgateClientConfig): whether the client is on, and the class that
 * handles what it receives.
 */
public interface ClientConfig {
    boolean isEnabled();

    String getControllerClassName();
}
