package com.ixsalia.scanorder.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixsalia.diamond.R;
import com.ixsalia.opentable.common.OpenTableException;
import com.ixsalia.opentable.common.TableDataManager;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.ui.FragmentRoot;

import java.util.ArrayList;

/**
 * The table code export of a shop with table management: the shop's managed tables whose codes it is for, each
 * with its area and seats (the title bar's table management button edits them).
 */
public class NewTableCodeExportFragment extends FragmentRoot {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        ArrayAdapter<String> rows = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(rows);
        try {
            TableDataManager.refreshTables(true, success -> {
                if (!isAdded()) {
                    return;
                }
                rows.clear();
                for (TableEntity table : TableDataManager.getTables()) {
                    rows.add(getString(R.string.table_list_row, table.getAreaName(), table.getTableName(), table.getMaxPerson()));
                }
            });
        } catch (OpenTableException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_LONG).show();
        }
        return list;
    }
}
