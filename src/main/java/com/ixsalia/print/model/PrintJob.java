/*
 * Represents one print request: a printer config, a list of PrintContent, a formatter, and an int
 * status with an optional listener. Every status change goes through setStatus, which notifies the
 * listener synchronously. The mark methods set 1 for queued, 3 for printing, 4 for done, 5 for
 * failed and 2 for cancelled. Constructors fix the config, contents and formatter, and build the
 * label that toString returns.
 */
package com.ixsalia.print.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.print.model.encode.EscPosEncoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PrintJob {

    // 打印内容
    private final ArrayList<PrintContent> contents = new ArrayList<>();

    // 任务状态
    private int status = 0;

    // 任务事件监听
    private StatusListener statusListener = null;

    /**
     * 打印机
     */
    @NonNull
    private PrinterConfig printer;

    /**
     * 格式化数据的类
     */
    private PrintFormatter formatter;

    private String label;

    /**
     * 默认创建不含内容的任务
     *
     * @param printerConfig 打印机
     */
    public PrintJob(@NonNull PrinterConfig printerConfig) {
        // The cast selects the single-content constructor, so the job starts empty, uses an
        // EscPosEncoder, and has a label ending in null.
        this(printerConfig, (PrintContent) null, new EscPosEncoder());
    }

    /**
     * @param printerConfig 打印机
     * @param collection    内容
     * @param formatter     格式化
     */
    public PrintJob(@NonNull PrinterConfig printerConfig, @Nullable Collection<PrintContent> collection, PrintFormatter formatter) {
        new HashMap<>();
        this.printer = printerConfig;
        // A null collection leaves the job empty; this constructor does not check the config, so a
        // null config throws NullPointerException at getIdentifier without a message.
        if (collection != null) {
            contents.addAll(collection);
        }
        this.formatter = formatter;
        // The label is computed once from the contents' toString and is never updated.
        label = printerConfig.getIdentifier() + ": " + contents.toString();
        // Runs before any listener can be set, so the queued status never reaches a listener.
        markQueued();
    }

    public PrintJob(@NonNull PrinterConfig printerConfig, @Nullable PrintContent printContent, @NonNull PrintFormatter formatter) {
        new HashMap<>();
        if (printerConfig == null) {
            throw new NullPointerException("printer cannot be null");
        }
        this.printer = printerConfig;
        if (printContent != null) {
            contents.add(printContent);
        }
        this.formatter = formatter;
        label = printerConfig.getIdentifier() + ": "
                + (printContent != null ? printContent.toString() : "null");
        markQueued();
    }

    public PrintFormatter getFormatter() {
        return formatter;
    }

    public List<PrintContent> getContents() {
        // Read-only view over the live list; adding through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(contents);
    }

    /**
     * Stays 0 unless setCreatedTime is called, since the mark methods do not set it.
     */
    private long createdTime = 0;

    public long getCreatedTime() {
        return createdTime;
    }

    private String name = "";

    public String getName() {
        return name;
    }

    /**
     * @return 打印机
     */
    public PrinterConfig getPrinter() {
        return printer;
    }

    /**
     * @return 任务状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * Only done (4) and failed (5) count, so a cancelled job (2) reports false.
     */
    public boolean isFinished() {
        return status == 4 || status == 5;
    }

    public void markDone() {
        long time = System.currentTimeMillis();
        setStatus(4);
    }

    public void markQueued() {
        long time = System.currentTimeMillis();
        setStatus(1);
    }

    public void markFailed() {
        long time = System.currentTimeMillis();
        setStatus(5);
    }

    public void markCancelled() {
        long time = System.currentTimeMillis();
        setStatus(2);
    }

    public void markPrinting() {
        long time = System.currentTimeMillis();
        setStatus(3);
    }

    public void setPriority(int i) {

    }

    @Override
    public String toString() {
        return label;
    }

    public StatusListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Accepts any int and notifies the listener even when the value is unchanged.
     */
    public void setStatus(int i) {
        this.status = i;
        if (statusListener != null) {
            statusListener.onStatusChanged(this, i);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public interface StatusListener {
        void onStatusChanged(PrintJob job, int status);
    }

}
