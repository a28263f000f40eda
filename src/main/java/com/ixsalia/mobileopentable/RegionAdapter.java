/*
 * Lists areas by name in a RecyclerView and marks one of them as selected through the activated
 * state of each row's container. The constructor attaches the adapter to the given RecyclerView.
 * The selection is kept both as an entity and as a position, and entities are matched by getId.
 * While nothing is selected, the first row that binds becomes selected and is reported to the
 * listener. A tap moves the selection and reports it.
 */
package com.ixsalia.mobileopentable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.opentable.R;
import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.track.util.TrackViewHelper;

import java.util.List;

/**
 * 区域选择Adapter
 */
public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Position of the highlighted row. A tap uses it to refresh the row that loses the highlight.
     */
    private int selectedPosition;
    private List<AreaEntity> regions;
    /**
     * Null means there is no selection, so the next bind picks one.
     */
    private AreaEntity selectedRegion;
    private OnRegionSelectedListener listener;

    public interface OnRegionSelectedListener {
        public void onRegionSelected(AreaEntity region);
    }

    public RegionAdapter(Context context, List<AreaEntity> regions,RecyclerView rvRegion,OnRegionSelectedListener listener) {
        inflater = LayoutInflater.from(context);
        this.regions = regions;
        this.listener = listener;
        rvRegion.setAdapter(this);
    }

    @Override
    public int getItemCount() {
        return regions != null ?regions.size() :0;
    }

    @Override
    public RegionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.order_region_item, parent, false);
        return new RegionAdapter.ViewHolder(layout);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        View container;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.region_name);
            container = itemView.findViewById(R.id.rl_item);
        }
    }

    /**
     * Replacing the list clears the selection, so the first row bound afterwards is selected and
     * reported to the listener.
     */
    public void setRegions(List<AreaEntity> regions){
        this.regions = regions;
        setSelectedRegion(null);
        notifyDataSetChanged();
    }

    /**
     * The position is found by matching ids. If no item matches, selectedPosition keeps its
     * previous value while selectedRegion changes. Passing null simply clears the selection.
     */
    public void setSelectedRegion(AreaEntity region){
        selectedRegion = region;
        if (region != null && regions != null) {
            for (int i = 0; i < regions.size(); i++) {
                if (regions.get(i).getId() == region.getId()) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RegionAdapter.ViewHolder holder, final int position) {
        if(position>regions.size()){
            return;
        }
        // With no selection, whichever row binds first, normally position 0, becomes selected, is
        // activated and is passed to the listener.
        if (selectedRegion==null) {
            selectedPosition = position;
            selectedRegion = regions.get(position);
            holder.container.setActivated(true);
            listener.onRegionSelected(selectedRegion);
        } else if(selectedRegion.getId() == regions.get(position).getId()){
            holder.container.setActivated(true);
        }else {
            holder.container.setActivated(false);
        }

        holder.nameText.setText(regions.get(position).getAreaName());
        if (listener != null) {
            // Only the name text responds to taps, not the whole row.
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);

                    // Tap example: the selection is at 2 and row 5 is tapped. Row 2 is refreshed,
                    // rebinds with a different id and becomes inactive, while row 5 is activated
                    // directly.
                    int lastPosition = selectedPosition;
                    selectedPosition = position;
                    selectedRegion = regions.get(position);
                    notifyItemChanged(lastPosition);
                    holder.container.setActivated(true);

                    listener.onRegionSelected(selectedRegion);
                }
            });
        }
    }
}
