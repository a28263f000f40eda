package com.ixsalia.pos.hardware.device;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The till's own hardware that the app drives directly: the indicator light that flashes while
 * takeaway orders wait. Which devices there are depends on the model (see CrashApplication).
 */
public class HardwareManager {

    /** A device with an indicator light. */
    public interface Device {
        void setLight(boolean on);
    }

    private final List<Device> devices = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "hardware-light");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> flashing;
    private volatile boolean lit;
    private volatile long pausedUntil;

    public void addDevice(Device device) {
        devices.add(device);
    }

    /** Toggles the lights every period until stopFlashing. */
    public synchronized void startFlashing(long period, TimeUnit unit) {
        if (flashing != null) {
            flashing.cancel(false);
        }
        flashing = executor.scheduleAtFixedRate(() -> {
            if (System.currentTimeMillis() < pausedUntil) {
                setLights(false);
            } else {
                setLights(!lit);
            }
        }, 0, period, unit);
    }

    public synchronized void stopFlashing() {
        if (flashing != null) {
            flashing.cancel(false);
            flashing = null;
        }
        executor.execute(() -> setLights(false));
    }

    /** Keeps the lights off for the given time; flashing that is still on resumes after it. */
    public void pause(long time, TimeUnit unit) {
        pausedUntil = System.currentTimeMillis() + unit.toMillis(time);
        executor.execute(() -> setLights(false));
    }

    public boolean isFlashing() {
        return flashing != null;
    }

    private void setLights(boolean on) {
        lit = on;
        for (Device device : devices) {
            device.setLight(on);
        }
    }

    /** Writes a value to a device file; false when the file can't be written. */
    static boolean writeValue(String path, String value) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(value.getBytes());
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
