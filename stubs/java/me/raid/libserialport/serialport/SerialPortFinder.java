/*
 * Stand-in for the serial-port library's SerialPortFinder, which no registry serves: lists the
 * serial device files of the serial drivers that the kernel reports in /proc/tty/drivers.
 */
package me.raid.libserialport.serialport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class SerialPortFinder {

    public String[] getAllDevicesPath() {
        ArrayList<String> paths = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/tty/drivers"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] w = line.trim().split(" +");
                // name, device root, major, minor range, type
                if (w.length >= 5 && "serial".equals(w[w.length - 1])) {
                    File[] files = new File("/dev").listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        if (files[i].getAbsolutePath().startsWith(w[w.length - 4])) {
                            paths.add(files[i].getAbsolutePath());
                        }
                    }
                }
            }
        } catch (IOException e) {
            // no driver list: no ports
        }
        return paths.toArray(new String[0]);
    }
}
