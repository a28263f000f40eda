package com.ixsalia.opentable.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.opentable.ConcreteTableList;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.opentable.common.entity.TableNumberEntity;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The classic open-table dialog, made by a classic table list screen: a free table shown with its area and
 * seats, the guests' count typed and confirmed goes to the listener on the table, and the dialog closes (the table
 * cost row is off: its empty field no longer stops the confirm).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenTableDialogTest {

    @Test
    public void aTableOpenedForItsGuestsGoesToTheListenerWithTheirCount() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInTables("67", "A1");
        ConcreteTableList screen = Robolectric.buildActivity(ConcreteTableList.class).setup().get();
        OpenTableDialog dialog = new OpenTableDialog(screen, ConcreteTableList.class);
        List<TableEntity> opened = new ArrayList<>();
        dialog.setListener(new OpenTableDialog.OpenTableListener() {
            @Override
            public void onTableConfirmed(AreaEntity area, TableEntity table, TableNumberEntity tableNumberEntity) {
                opened.add(table);
            }

            @Override
            public void onSelectCancel() {
            }
        });
        AreaEntity hall = new AreaEntity(1, "Hall");
        dialog.showWithTable(new TableEntity(5, 1, "A1", 4), hall, true, new ArrayList<>(Collections.singletonList(hall)), false, null);
        assertEquals("HallA1", ((TextView) dialog.findViewById(R.id.tv_area)).getText().toString());
        assertEquals("4", ((EditText) dialog.findViewById(R.id.max_person)).getText().toString());

        ((EditText) dialog.findViewById(R.id.max_person)).setText("3");
        dialog.findViewById(R.id.sure).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(1, opened.size());
        assertEquals(3, opened.get(0).getNumberEntity().getRealPeople());
    }
}
