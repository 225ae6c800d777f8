// Stand-in for the GDT partner ad SDK's multi-process flag, which no registry serves.
package com.qq.e.ads.cfg;

public final class MultiProcessFlag {
    public static volatile boolean multiProcess;

    private MultiProcessFlag() {
    }

    public static void setMultiProcess(boolean value) {
        multiProcess = value;
    }
}
