/*
 * Builds a PrinterHelpDialog over a plain activity with one network printer configured for
 * receipts, checks what it shows, and checks that close dismisses it. The list row reads Network
 * printer although the printer is named Bar printer, so the row names the printer's kind. The
 * tv_desc view shows the network set-up help for the selected printer.
 */
package com.ixsalia.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.network.NetworkPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** Job J (printer help): the dialog lists the network printer and shows how to set it up for the selected one; close ends it. */
@RunWith(RobolectricTestRunner.class)
public class PrinterHelpDialogTest {

    @Test
    public void theSelectedNetworkPrinterShowsItsHelp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrinterConfig printer = new NetworkPrinter("127.0.0.1", 9);
        printer.setName("Bar printer");
        ArrayList<PrinterUsageConfig> printers = new ArrayList<>();
        // A receipt usage with an empty selection list; the dialog receives the whole list of
        // configs.
        printers.add(new PrinterUsageConfig(printer, new UsageSelections(PrintDestination.RECEIPT, Collections.emptyList())));

        PrinterHelpDialog dialog = new PrinterHelpDialog(activity, printers);
        // Calling show creates the dialog's content, so the findViewById calls below come after
        // it.
        dialog.show();

        ListView list = dialog.findViewById(R.id.lv_printers);
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_main);
        assertEquals("Network printer", row.getText().toString());
        String help = ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString();
        // The help text is passed as the message, so a failure prints what was shown.
        assertTrue(help, help.startsWith("The network printer and this device must be on the same network."));
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
