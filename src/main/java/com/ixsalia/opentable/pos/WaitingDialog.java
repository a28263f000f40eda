/*
 * Full-width waiting dialog with three indeterminate progress views at left, centre and right, of
 * which at most one is visible. setStateAndShow stores which one to use and makes it visible, and
 * updateProgressVisibility(false) hides all three. Neither method shows the dialog window itself.
 */
package com.ixsalia.opentable.pos;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixsalia.opentable.R;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.dialog.BaseDialog2;

public class WaitingDialog extends BaseDialog2 {
    ProgressBarCircularIndeterminate leftProgress, centerProgress, rightProgress;
    /**
     * 1 selects the left view, 2 the right view, and any other value the centre view.
     */
    private int progressState = 0; // 1 左 2 右 其他 中央
    public WaitingDialog(Context context) {
        super(context, R.style.pos_waitingdialog);

        setContentView(R.layout.open_table_pos_waiting_dialog_layout);
        // The window spans the full width and wraps its content height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView waiting=findViewById(R.id.nProgress);

        leftProgress=findViewById(R.id.ivProgress_left);
        centerProgress=findViewById(R.id.ivProgress_center);
        rightProgress=findViewById(R.id.ivProgress_right);
    }

    /**
     * This only sets view visibility. The caller still has to show the dialog.
     */
    public void setStateAndShow(int state){
        this.progressState = state;
        updateProgressVisibility(true);
    }

    @NonNull
    public void updateProgressVisibility(boolean isAppear){
        // For example, state 2 with isAppear false hides all three views, and state 5 falls to the
        // centre case.
        switch (progressState){
            case 2:
                rightProgress.setVisibility(isAppear?View.VISIBLE:View.GONE);
                centerProgress.setVisibility(View.GONE);
                leftProgress.setVisibility(View.GONE);
                break;
            case 1:
                int visibility = isAppear? View.VISIBLE:View.GONE;
                leftProgress.setVisibility(visibility);
                centerProgress.setVisibility(View.GONE);
                rightProgress.setVisibility(View.GONE);
                break;
            case 0:
            default:
                centerProgress.setVisibility(isAppear? View.VISIBLE:View.GONE);
                leftProgress.setVisibility(View.GONE);
                rightProgress.setVisibility(View.GONE);
                break;
        }
    }
}
