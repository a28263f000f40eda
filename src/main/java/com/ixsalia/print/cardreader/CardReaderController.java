/*
 * Connects one saved reader binding to a CardReaderView. bind stores the binding, sets mode 2 and
 * fills the view, and later calls re-query the ReaderProvider for connection state. setUsage saves
 * usage changes through CardReaderBindingStore, and release removes the binding and clears the
 * provider listener. bind must come before the other methods, because nearly all of them read the
 * binding.
 */
package com.ixsalia.print.cardreader;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.ixsalia.print.model.type.usb.device.DeviceInfo;

public class CardReaderController {

    private CardReaderView view;
    private ReaderBinding binding;
    private Context context;
    private CardReaderBindingStore store;
    private ReaderProvider provider;

    /**
     * Set on the provider by register. Events are matched to this binding by reader identifier,
     * and events for any other reader are ignored.
     */
    private ReaderStateListener readerListener = new ReaderStateListener() {

        @Override
        public void onReaderStateChanged(DeviceInfo reader, boolean connected) {
            String id = reader.getIdentifier();
            String bindid = binding.getReader().getIdentifier();

            if (bindid.equals(id)) {
                view.setConnected(connected);
            }
        }

    };
    /**
     * Mode passed to view.setMode. It is 0 until bind sets it to 2.
     */
    private int type;

    public CardReaderController(Context context, CardReaderView view) {
        this.context = context;
        this.view = view;
        provider = UsbReaderManager.getInstance(context);
        store = CardReaderBindingStore.getInstance(context);
    }

    /**
     * Asks the provider whether the app holds permission for the device, stores the result on the
     * bound DeviceInfo, then shows it.
     */
    private void refreshConnection() {
        DeviceInfo reader = binding.getReader();
        boolean connected = provider.isAvailable(reader);
        binding.getReader().setConnected(connected);
        view.setConnected(connected);
    }

    public int getState() {
        return type;
    }

    public CardUsage getUsage() {
        return binding.getUsage();
    }

    public boolean isReaderConnected() {
        return provider.isAvailable(binding.getReader());
    }

    public void refresh() {
        refreshConnection();
    }

    /**
     * 更新界面
     */
    public void updateView() {
        DeviceInfo reader = binding.getReader();
        CardUsage usage = binding.getUsage();


        view.setMode(type);
        view.setName(reader.getName());
        view.setType(reader.getType());

        view.setUsage(usage);
        view.setConnected(provider.isAvailable(reader));
    }

    public void saveBinding() {
        store.saveBinding(binding);
    }

    public void loadView() {
        updateView();
        // Returns null when the device is not attached, cannot be opened or the read throws, and
        // null shows the no-code state.
        String code = provider.readCardInfo(binding.getReader());
        if (code == null) {
            view.showNoCode();
        } else {
            view.showCode(code);
        }
    }

    public void bind(ReaderBinding readerBinding) {
        type = 2;
        this.binding = readerBinding;
        updateView();
    }

    public void release() {
        store.removeBinding(binding);
        // The provider is a process-wide singleton with a single listener slot, so this also drops
        // a listener set by CardReaderManager.
        provider.setListener(null);
        view.exit();
    }

    /**
     * Always returns true, and the new usage is saved at once through saveBinding.
     */
    public boolean setUsage(CardUsage usage) {
        this.binding.setUsage(usage);
        this.view.setUsage(binding.getUsage());
        saveBinding();
        return true;
    }

    public void register() {
        // The listener must be set first: for an already permitted device, requestPermission2
        // calls it straight away with connected true.
        provider.setListener(readerListener);
        provider.requestPermission2(binding.getReader());
    }

    /**
     * The device argument is not used, so both change hooks simply recheck the bound reader.
     */
    public void onDeviceChanged(UsbDevice device) {
        refreshConnection();
    }

    public void onConnectionChanged(boolean connected) {
        refreshConnection();
    }

}
