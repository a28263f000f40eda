/*
 * Debug screen that sets the activity_debug layout as its content. It then hosts a
 * BackupFileDebugFragment in the system content container through one committed fragment
 * transaction.
 */
package com.ixsalia.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;

public class DebugActivity extends ActivityRoot {

  private Fragment createBackupFragment() {
    return new BackupFileDebugFragment();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ContentHolder.inflate(this);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // Targets android.R.id.content, the container that setContentView filled, not a view id from
    // activity_debug.
    transaction.replace(android.R.id.content, createBackupFragment());
    transaction.commit();
  }

  /**
   * Holder for the activity_debug layout.
   */
  public static class ContentHolder {

    public ContentHolder(View view) {
      LinearLayout root = (LinearLayout) view;
    }

    /**
     * Inflates with no parent, installs the view as the activity's content, and only then wraps it
     * in a holder.
     */
    public static DebugActivity.ContentHolder inflate(Activity activity) {
      View view = LayoutInflater.from(activity).inflate(R.layout.activity_debug, null);
      activity.setContentView(view);
      return new ContentHolder(view);
    }

  }
}
