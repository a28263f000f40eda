/*
 * Offers an app download through an upgrade check started by a button. onCreateView builds the
 * holder and binds the click. Each click builds an UpgradeCheckTask from the channel domain in
 * DomainManager and calls checkForUpgrade. onActivityResult forwards a returned image URI to
 * NumberUtil's crop step.
 */
package com.ixsalia.ordertool.smartorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.util.NumberUtil;

public class SmartOrderDownloadFragment extends FragmentRoot {
    /**
     * The host passed in is cast to Fragment, so only a Fragment may be given. Its context
     * inflates the download layout without a parent.
     */
    private class SmartOrderDownloadViewHolder {
        public View rootView;

        public Button downloadButton;

        public SmartOrderDownloadViewHolder(Object host) {
            Fragment fragment = (Fragment) host;
            rootView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.fragment_smart_order_download, null);

            downloadButton = (Button) rootView.findViewById(R.id.downloadBtn);
        }
    }

    SmartOrderDownloadViewHolder viewHolder;

    private void bindDownloadClick() {
        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // Each click creates a new task, so repeated taps start separate checks. The URL
                // is the channel domain with "/interface/check-apk" appended.
                UpgradeCheckTask downloadApk = new UpgradeCheckTask(getActivity(),
                        DomainManager.INSTANCE.getChannelDomain() + "/interface/check-apk",
                        0.4);
                downloadApk.checkForUpgrade();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 10012 with a non-null data URI reaches the crop call, which is given
        // the same code.
        if (resultCode == 10012) {
            Uri cropAfterUri = data.getData();
            if (cropAfterUri != null) {
                NumberUtil.cropImage(cropAfterUri, getActivity(), 10012);
            }
        } else if (resultCode == 10012) {
            Uri uri = NumberUtil.pendingUri;
            if (uri == null) {
                NumberUtil.startImagePick(getActivity());
            } else {
                NumberUtil.cropImage(uri, getActivity(), 10012);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = new SmartOrderDownloadViewHolder(this);
        bindDownloadClick();
        return viewHolder.rootView;
    }
}
