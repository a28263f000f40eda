package com.ixsalia.print.model.network;

import androidx.annotation.NonNull;

import com.ixsalia.print.model.PrinterConfig;

/**
 * Represents a network printer. Only a single address and port are maintained.
 *
 */
public class NetworkPrinter extends PrinterConfig {
    private static final long serialVersionUID = 1L;

    @NonNull
    private String mAddr;
    private int mPort;

    /**
     * Creates a new printer config to represent a network printer.
     *
     * @param address The address of the printer. This is used as the unique identifier.
     * @param port The port of the printer.
     */
    public NetworkPrinter(@NonNull String address, int port) {
        // Type 2 is a network printer.
        super(address, 2);

        mAddr = address;
        mPort = port;

        setName(address + ":" + port);
    }

    /**
     * Checks if the specified address is valid (valid IPv4 address).
     *
     * @param address The IPv4 address.
     * @return True if the address has four dot-separated parts, each from 0 to 255, and False otherwise.
     */
    public static boolean isValidAddress(String address) {
        // split drops trailing empty strings, so "1.2.3." gives three tokens and fails. An empty
        // inner token, as in "1..2.3", fails parsing.
        String[] tokens = address.split("\\.");
        if (tokens.length != 4) {
            return false;
        }

        try {
            for (String token : tokens) {
                long l = Long.parseLong(token);
                if (l < 0 || l > 255) {
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * Returns the IP address of this printer.
     *
     * @return The IP address of this printer.
     */
    public String getAddress() {
        return mAddr;
    }

    /**
     * Returns the port of this printer.
     *
     * @return The port of this printer.
     */
    public int getPort() {
        return mPort;
    }

    /**
     * Sets the IP address of this printer.
     *
     * @param address The new IP address of this printer.
     */
    public void setAddress(String address) {
        // The identifier follows the address so it stays the unique key. Changing the port leaves
        // the identifier unchanged.
        setIdentifier(address);
        mAddr = address;
    }

    /**
     * Sets the port of this printer.
     *
     * @param port The new port of this printer.
     */
    public void setPort(int port) {
        mPort = port;
    }

    /**
     * Checks if the specified port is valid.
     *
     * @param port The port to check.
     * @return True if the port is positive.
     */
    public static boolean isValidPort(int port) {
        // There is no upper bound, so 70000 passes.
        return port > 0;
    }
}
