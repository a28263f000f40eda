/*
 * Holds one process-wide volatile flag that the scale connection checks for each frame to decide
 * whether to log it raw.
 */
package com.ixsalia.main.scale;

/**
 * 电子秤测试模式（调试指令 1010 打开、1011 关闭）：打开时电子秤连接把收到的每一帧原始数据记到日志，
 * 便于现场核对秤的协议。
 */
public class ScaleTestManager {

    private static volatile boolean testEnabled;

    public static void setTestEnabled(boolean enabled) {
        testEnabled = enabled;
    }

    public static boolean isTestEnabled() {
        return testEnabled;
    }
}
