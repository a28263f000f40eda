/*
 * Contract for a print task: attach a listener, start, cancel and check whether it runs, with
 * callbacks reporting start, added devices, cancellation and finish.
 */
package com.ixsalia.print.model;

public interface PrintController {

    // 设置监听
    void setListener(PrintListener listener);

    // 判断是否正在运行
    boolean isRunning();

    // 取消打印
    void cancel();

    // 开始打印
    void start();

    public interface PrintListener {
        // 打印开始
        void onStarted();

        void onDeviceAdded(BluetoothPrinter printer);

        // 打印取消
        void onCancelled();

        // 打印结束
        void onFinished();
    }
}
