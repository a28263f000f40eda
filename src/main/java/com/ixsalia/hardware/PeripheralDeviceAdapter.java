/*
 * Binds a list of DeviceItem entries to rows showing each device's icon, label, usage, detail and
 * coloured connection status, with clear and view buttons. Clicks on those buttons are tracked and
 * then passed to a DeviceActionListener. The caller replaces the whole list with updateDevices or
 * drops one entry with removeDevice, and both refresh the view. Which buttons appear depends on
 * the showClear flag, whether HardwareMonitorDialog supports the item's type, and the listener's
 * canView answer.
 */
package com.ixsalia.hardware;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for peripheral device rows.
 */
public final class PeripheralDeviceAdapter extends BaseAdapter {

    /**
     * Callbacks supplied by the owning screen. canView is asked for each row during binding to
     * decide whether that row's view button shows.
     */
    public interface DeviceActionListener {
        void onView(HardwareMonitorDialog.DeviceItem item);

        void onClear(HardwareMonitorDialog.DeviceItem item);

        boolean canView(HardwareMonitorDialog.DeviceItem item);
    }

    /**
     * Rows owned by the adapter. updateDevices copies the caller's entries in, so later changes to
     * the caller's list do not appear until the next update.
     */
    private final ArrayList<HardwareMonitorDialog.DeviceItem> devices = new ArrayList<>();
    private final LayoutInflater inflater;
    /**
     * When false, the clear button never appears, whatever the item type.
     */
    private final boolean showClear;
    private final DeviceActionListener listener;

    public PeripheralDeviceAdapter(Context context, boolean showClear, DeviceActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.showClear = showClear;
        this.listener = listener;
    }

    /**
     * A null list clears all rows instead of throwing.
     */
    public void updateDevices(List<HardwareMonitorDialog.DeviceItem> nextDevices) {
        devices.clear();
        if (nextDevices != null) {
            devices.addAll(nextDevices);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public HardwareMonitorDialog.DeviceItem getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order and change when rows are removed
        // or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each row is inflated once and then recycled. The holder stored in the view's tag saves
        // repeating the findViewById lookups on reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hardware_monitor, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HardwareMonitorDialog.DeviceItem item = getItem(position);
        holder.icon.setImageResource(HardwareMonitorDialog.typeIcon(item.type));
        holder.icon.setContentDescription(item.label);
        holder.typeView.setText(item.label);
        // For type 3, the usage column shows the name, with the title in parentheses when there is
        // one: name A and title B give "A(B)". Other types show only the title.
        boolean receipt = item.type == 3;
        holder.usageView.setText(receipt
                ? (TextUtils.isEmpty(item.title) ? item.name : item.name + "(" + item.title + ")")
                : item.title);
        holder.infoView.setText(item.detail);
        // hidden takes priority over selected. A hidden item gets gray text; otherwise selected
        // picks teal text and unselected picks red.
        holder.statusView.setText(item.hidden ? "查询中" : (item.selected ? "正常" : "已断开"));
        holder.statusView.setTextColor(item.hidden
                ? Color.GRAY
                : (item.selected ? Color.rgb(0, 160, 150) : Color.rgb(225, 50, 50)));
        // Type 11 overrides the status set above with gray text chosen by selected alone, so
        // hidden never affects its display.
        if (item.type == 11) {
            holder.statusView.setText(item.selected ? "上次正常" : "上次断开");
            holder.statusView.setTextColor(Color.GRAY);
        }

        boolean supported = HardwareMonitorDialog.isSupportedType(item.type);
        // The clear button uses INVISIBLE, which keeps its space, and shows only for unsupported
        // types. The view button uses GONE and needs a supported type, a listener and a true
        // canView.
        holder.clearButton.setVisibility(showClear && !supported ? View.VISIBLE : View.INVISIBLE);
        holder.viewButton.setVisibility(supported && listener != null && listener.canView(item) ? View.VISIBLE : View.GONE);

        // Click listeners are reset on every bind, so a recycled row acts on its current item
        // rather than the one it showed before.
        holder.clearButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (listener != null) {
                listener.onClear(item);
            }
        });
        holder.viewButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (listener != null) {
                listener.onView(item);
            }
        });
        return convertView;
    }

    /**
     * Removal matches by DeviceItem equality. An item that is absent leaves the list unchanged,
     * but the adapter still notifies.
     */
    public void removeDevice(HardwareMonitorDialog.DeviceItem item) {
        devices.remove(item);
        notifyDataSetChanged();
    }

    private static final class ViewHolder {
        final ImageView icon;
        final TextView typeView;
        final TextView usageView;
        final TextView infoView;
        final TextView statusView;
        final TextView clearButton;
        final TextView viewButton;

        ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.hardware_monitor_icon);
            typeView = (TextView) convertView.findViewById(R.id.hardware_monitor_type);
            usageView = (TextView) convertView.findViewById(R.id.hardware_monitor_usage);
            infoView = (TextView) convertView.findViewById(R.id.hardware_monitor_info);
            statusView = (TextView) convertView.findViewById(R.id.hardware_monitor_status);
            clearButton = (TextView) convertView.findViewById(R.id.hardware_monitor_clear);
            viewButton = (TextView) convertView.findViewById(R.id.hardware_monitor_view);
        }
    }
}
