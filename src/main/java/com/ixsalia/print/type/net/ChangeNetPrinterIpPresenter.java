package com.ixsalia.print.type.net;

import android.app.Activity;

import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.SelectableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.printer.NetPrinterIpChanger;

/**
 * Presenter of the change-IP screen (ChangeNetPrinterIpActivity): the printer brands to pick from,
 * the printer's connection check, a free address in this till's subnet, and the change itself,
 * which goes through the brands' change-IP command (a stand-in: the command is not known).
 */
class ChangeNetPrinterIpPresenter {
    private final Activity activity;
    private final ChangeIpView view;
    private final SelectableList<PrinterBrand> modes = new SelectableList<>(Arrays.asList(PrinterBrand.values()), 0);

    ChangeNetPrinterIpPresenter(Activity activity, ChangeIpView view) {
        this.activity = activity;
        this.view = view;
    }

    void init() {
        view.showBrandName(getModeName(modes.getSelected()));
    }

    SelectableList<PrinterBrand> getModes() {
        return modes;
    }

    String getModeName(PrinterBrand brand) {
        return activity.getString(brand.labelId);
    }

    void selectMode(int index) {
        modes.setSelectedIndex(index);
        view.showBrandName(getModeName(modes.getSelected()));
    }

    /** Sends the brand's change-IP command to the printer at oldIp; success or failure shows. */
    void modify(final String oldIp, final String newIp) {
        view.showModifyProgress();
        final String brand = modes.getSelected().name();
        new Thread(() -> {
            final boolean changed = NetPrinterIpChanger.send(brand, oldIp, newIp);
            activity.runOnUiThread(() -> {
                if (changed) {
                    view.showModifySuccess();
                } else {
                    view.showModifyFailed();
                }
            });
        }, "change-printer-ip").start();
    }

    /** Tries the printer's print port at oldIp and says whether it answered. */
    void connect(String oldIp) {
        new NetPrinterConnector(oldIp).connect(ret -> view.showMessage(activity.getString(ret == 0
                ? com.ixsalia.vip.R.string.change_ip_connect_ok : com.ixsalia.vip.R.string.change_ip_connect_failed)));
    }

    /**
     * Proposes as new address the first one in this till's subnet that nothing answers at, in the
     * order the printer manager's probe uses (.201-.254, then .2-.199).
     */
    void autoGenerate() {
        view.showNewIpProgress();
        new Thread(() -> {
            String localIp = NetworkUtils.getLocalIp();
            if (NetworkUtils.isValidIp(localIp)) {
                int[] s = NetworkUtils.splitAddress(localIp);
                List<Long> range = new ArrayList<>(NetworkUtils.buildAddressRange(201, 254, s[0], s[1], s[2]));
                range.addAll(NetworkUtils.buildAddressRange(2, 199, s[0], s[1], s[2]));
                for (Long address : range) {
                    String ip = NetworkUtils.longToIp(address);
                    if (!ip.equals(localIp) && !NetworkUtils.isIpAvailable(ip)) {
                        view.showNewIp(ip);
                        break;
                    }
                }
            }
            view.hideNewIpProgress();
        }, "change-ip-generate").start();
    }
}
