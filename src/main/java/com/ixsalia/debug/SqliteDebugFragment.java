/*
 * Debug screen built on AsyncSyncDebugFragment's ViewHolder and layout. Each tap on its start
 * button queries every row of T_PRODUCTDOC from the shared DatabaseHelper's readable database and
 * steps through the cursor.
 */
package com.ixsalia.debug;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ixsalia.db.cursor.DatabaseHelper;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;

public class SqliteDebugFragment extends FragmentRoot {
  AsyncSyncDebugFragment.ViewHolder holder;

  private void bindClickListener() {
    holder.startButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        queryProducts();
      }
    });
  }

  /**
   * Runs on the thread that delivers the click.
   */
  private void queryProducts() {
    Cursor cursor = DatabaseHelper.getInstance(getActivity()).getReadableDatabase().rawQuery("SELECT * FROM T_PRODUCTDOC",
        null);
    // Rows are only stepped over, not read. The finally block closes the cursor even if moveToNext
    // throws.
    try {
      while (cursor.moveToNext()){
      }
    } finally {
      cursor.close();
    }

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a container. The holder's root becomes this fragment's view.
    holder = AsyncSyncDebugFragment.ViewHolder.inflate(inflater);
    bindClickListener();
    return holder.root;
  }
}
