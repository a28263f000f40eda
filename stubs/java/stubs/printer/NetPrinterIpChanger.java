/*
 * Stand-in for the network printer brands' change-IP command (part about, the change-IP screen
 * ChangeNetPrinterIpActivity). The command each brand's printer takes to change its address is a
 * device protocol that is not in the first commit and is not known here, so nothing is sent: every
 * change is reported as not sent (false), and the screen shows that the change failed.
 */
package stubs.printer;

public final class NetPrinterIpChanger {
    private NetPrinterIpChanger() {
    }

    /** Would tell the printer of [brand] at [oldIp] to take [newIp]; true when the printer took it. */
    public static boolean send(String brand, String oldIp, String newIp) {
        return false;
    }
}
