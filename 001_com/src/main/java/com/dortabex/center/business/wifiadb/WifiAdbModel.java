package com.dortabex.center.business.wifiadb;

import com.dortabex.center.business.wifiadb.activate.WifiAdbConnectLocalExecutor;
import com.dortabex.center.business.wifiadb.activate.WifiAdbPairExecutor;
import com.dortabex.center.business.wifiadb.activate.WifiAdbTcpipExecutor;
import com.dortabex.center.utils.LogUtils2;

/**
 *
 * 配对端口类
 * 扫描端口监听类
 * 脚本线程
 * 脚本执行线程
 * 扫描
 */
public class WifiAdbModel {
    private WifiAdbPort port;
    private WifiAdbPortScanner scanner;
    private WifiAdbExecThread execThread;
    private WifiAdbCommandRunnable commandRunnable;
    private ScanSwitch scanSwitch;
    private WifiAdbPairExecutor pairStep;
    private WifiAdbConnectLocalExecutor connectStep;
    private WifiAdbTcpipExecutor commandStep;

    public WifiAdbModel(WifiAdbPort port,
                         WifiAdbPortScanner scanner,
                         WifiAdbExecThread execThread,
                         WifiAdbCommandRunnable runnable,
                         ScanSwitch scanSwitch,
                         WifiAdbPairExecutor pairStep,
                         WifiAdbConnectLocalExecutor connectStep,
                         WifiAdbTcpipExecutor commandStep) {
        this.port = port;
        this.scanner = scanner;
        this.execThread = execThread;
        this.commandRunnable = runnable;
        this.scanSwitch = scanSwitch;
        this.pairStep = pairStep;
        this.connectStep = connectStep;
        this.commandStep = commandStep;
    }

    public WifiAdbPort getPort() {
        return port;
    }

    public WifiAdbPortScanner getScanner() {
        return scanner;
    }

    public WifiAdbExecThread getExecThread() {
        return execThread;
    }

    public WifiAdbCommandRunnable getCommandRunnable() {
        return commandRunnable;
    }

    public void setScanSwitch(ScanSwitch scanSwitch) {
        this.scanSwitch = scanSwitch;
    }

    public ScanSwitch getScanSwitch() {
        return scanSwitch;
    }

    public WifiAdbPairExecutor getPairStep() {
        return pairStep;
    }

    public WifiAdbConnectLocalExecutor getConnectStep() {
        return connectStep;
    }

    public WifiAdbTcpipExecutor getCommandStep() {
        return commandStep;
    }

    public static final class Builder {
        private WifiAdbPort port;
        private WifiAdbPortScanner scanner;
        private WifiAdbExecThread execThread;
        private WifiAdbCommandRunnable commandRunnable;
        private ScanSwitch scanSwitch;
        private WifiAdbPairExecutor pairStep;
        private WifiAdbConnectLocalExecutor connectStep;
        private WifiAdbTcpipExecutor commandStep;

        public Builder withPort(WifiAdbPort port) {
            this.port = port;
            return this;
        }

        public Builder withScanner(WifiAdbPortScanner scanner) {
            this.scanner = scanner;
            return this;
        }

        public Builder withExecThread(WifiAdbExecThread execThread) {
            this.execThread = execThread;
            return this;
        }

        public Builder withCommandRunnable(WifiAdbCommandRunnable runnable) {
            this.commandRunnable = runnable;
            return this;
        }

        public Builder withScanSwitch(ScanSwitch scanSwitch) {
            this.scanSwitch = scanSwitch;
            return this;
        }

        public Builder withPairStep(WifiAdbPairExecutor pairStep) {
            this.pairStep = pairStep;
            return this;
        }

        public Builder withConnectStep(WifiAdbConnectLocalExecutor connectStep) {
            this.connectStep = connectStep;
            return this;
        }

        public Builder withCommandStep(WifiAdbTcpipExecutor commandStep) {
            this.commandStep = commandStep;
            return this;
        }

        public WifiAdbModel build(){
            LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbModel build");
            LogUtils2.writeRotatingLogA("WifiAdbActivateManager WifiAdbModel build", "wifiAdbActiveLog.txt");
            return new WifiAdbModel(this.port,
                    this.scanner,
                    this.execThread,
                    this.commandRunnable,
                    this.scanSwitch,
                    this.pairStep,
                    this.connectStep,
                    this.commandStep);
        }
    }

}
