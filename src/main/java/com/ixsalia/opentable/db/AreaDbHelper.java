package com.ixsalia.opentable.db;

import android.content.Context;

import com.ixsalia.newopentable.OrderDetailGlobals;
import com.ixsalia.opentable.common.entity.AreaEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Not in the first commit (written): the shop's table areas for the classic screens. The shop db has no area table,
 * so it reads the area list the server keeps (the list the kitchen printer's area range KitchenNewAreaIgnoreActivity
 * reads), off the calling thread, and waits for it.
 */
public class AreaDbHelper {
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    public AreaDbHelper(Context context) {
    }

    /** The shop's areas in the server's order; empty when the list can't be had. */
    public ArrayList<AreaEntity> getAreas() {
        ArrayList<AreaEntity> areas = new ArrayList<>();
        try {
            for (com.ixsalia.entity.AreaEntity area : loader.submit((Callable<List<com.ixsalia.entity.AreaEntity>>) () -> OrderDetailGlobals.INSTANCE.loadTableAreas().getData()).get()) {
                areas.add(new AreaEntity(area.getAreaID(), area.getAreaName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areas;
    }

    public void close() {
        loader.shutdown();
    }
}
