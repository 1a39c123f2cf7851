package com.dortabex.center.business.wifiadb;

import android.os.Build;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.iwifiadbtest.IpUtils;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;

import java.io.IOException;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public class WifiAdbPortScanner {
    private final byte[] connServiceType = {};
    private final byte[] pairServiceType = {};
    private boolean running = true;
    private PortCallback callback;

    private ServiceListener pairListener;
    private javax.jmdns.JmDNS connJmdns;
    private javax.jmdns.JmDNS pairJmdns;

    public long scanStartTime;

    public WifiAdbPortScanner(PortCallback callback){
        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPortScaner crate");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManager WifiAdbPortScaner crate", "wifiAdbActiveLog.txt");
        this.callback = callback;
    }

    public void startConnScan(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R || DeviceInfo2.isHarmonyOs()){
            return;
        }
        this.scanStartTime = System.currentTimeMillis();
        LogUtils2.logDebugFlagged("start scanConnPort");
        LogUtils2.writeRotatingLogA("start scanConnPort", "wifiAdbActiveLog.txt");
        ZApplication.runLowPriority(new Runnable() {
            @Override
            public void run() {
                String localIpAddress = IpUtils.getIpAddress2(ZApplication.getAppContext());
                try{
                    // A scan started again replaces the last one's mDNS.
                    close(connJmdns);
                    final javax.jmdns.JmDNS jmdns = connJmdns = javax.jmdns.JmDNS.create(localIpAddress);
                    ServiceListener connListener = new ServiceListener() {
                        @Override
                        public void serviceAdded(ServiceEvent serviceEvent) {
                            jmdns.requestServiceInfo(serviceEvent.getType(), serviceEvent.getName(), 1L);
                        }

                        @Override
                        public void serviceResolved(ServiceEvent serviceEvent) {
                            LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPortScaner scanPairPort-log isRuning " + running +" isConnect " +SocketClient.isConnect);
                            if(SocketClient.isConnect){//已连接时不进行wifi配对
                               return;
                            }
                            if(!running) return;
                            int connectPort = serviceEvent.getInfo().getPort();
                            String[] hostAddresses = serviceEvent.getInfo().getHostAddresses();
                            LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPortScaner scanConnPort-log info "+ serviceEvent.getInfo());
                            LogUtils2.writeRotatingLogA("scanConnPort-log serviceEvent info : "+serviceEvent.getInfo().toString(),"wifiAdbActiveLog.txt");
                            if(hostAddresses.length > 0){
                                if(hostAddresses[0] == null){
                                    return;
                                }
                                for (int i = 0; i < hostAddresses.length; i++) {
                                    if(hostAddresses[i].equals(localIpAddress)){
                                        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPortScaner scanConnPort-log localIpAddress "+localIpAddress);
                                        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPortScaner scanConnPort-log hostAddresses："+ hostAddresses[i]);
                                        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPortScaner scanConnPort-log connectPort："+connectPort);
                                        LogUtils2.writeRotatingLogA("scanConnPort-log localIpAddress : "+localIpAddress,"wifiAdbActiveLog.txt");
                                        LogUtils2.writeRotatingLogA("scanConnPort-log hostAddresses : "+hostAddresses[i],"wifiAdbActiveLog.txt");
                                        LogUtils2.writeRotatingLogA("scanConnPort-log connectPort : "+connectPort,"wifiAdbActiveLog.txt");

                                        //保存wifi连接端口
                                        DefaultPrefs.getInstance().putInt("wifiPort",connectPort);
                                        WifiAdbFacade.getInstance(ZApplication.getAppContext()).setConnPort(connectPort);
                                        if(callback != null){
                                            callback.onErrorCode(connectPort);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void serviceRemoved(ServiceEvent serviceEvent) {

                        }
                    };
                    jmdns.addServiceListener(new String(connServiceType),connListener);
                }catch (IOException ex){
                    ex.printStackTrace();
                }
            }
        });
    }
    public void startPairScan(){
        if(pairListener != null) return;
        ZApplication.runLowPriority(new Runnable() {
            @Override
            public void run() {
                if(pairListener != null) return;
                String localIpAddress = IpUtils.getIpAddress2(ZApplication.getAppContext());
                LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPortScaner scanPairPort-log start localIpAddress : "+localIpAddress);
                LogUtils2.writeRotatingLogA("WifiAdbActivateManager WifiAdbPortScaner scanPairPort-log start localIpAddress : "+localIpAddress,"wifiAdbActiveLog.txt");
                try {
                    final javax.jmdns.JmDNS jmdns = pairJmdns = javax.jmdns.JmDNS.create(localIpAddress);
                    pairListener = new ServiceListener() {
                        @Override
                        public void serviceAdded(ServiceEvent serviceEvent) {
                            jmdns.requestServiceInfo(serviceEvent.getType(), serviceEvent.getName(), 1L);
                        }

                        @Override
                        public void serviceResolved(ServiceEvent serviceEvent) {
                            LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPortScaner scanPairPort-log isRuning " + running +" isConnect " +SocketClient.isConnect);
                            if(SocketClient.isConnect){ //已连接时不进行wifi配对
                                return;
                            }
                            if(!running) return;
                            int pairPort = serviceEvent.getInfo().getPort();
                            String[] hostAddresses = serviceEvent.getInfo().getHostAddresses();
                            LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPortScaner scanPairPort-log info "+ serviceEvent.getInfo());
                            LogUtils2.writeRotatingLogA("scanPairPort-log serviceEvent info : "+serviceEvent.getInfo().toString(),"wifiAdbActiveLog.txt");
                            if(hostAddresses.length > 0){
                                if(hostAddresses[0] == null){
                                    return;
                                }
                                for (int i = 0; i < hostAddresses.length; i++) {
                                    if(hostAddresses[i].equals(localIpAddress)){
                                        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPortScaner scanPairPort-log localIpAddress："+localIpAddress);
                                        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPortScaner scanPairPort-log hostAddresses："+hostAddresses[i]);
                                        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPortScaner scanPairPort-log pairPort："+pairPort);
                                        LogUtils2.writeRotatingLogA("scanPairPort-log localIpAddress : "+localIpAddress,"wifiAdbActiveLog.txt");
                                        LogUtils2.writeRotatingLogA("scanPairPort-log hostAddresses : "+hostAddresses[i],"wifiAdbActiveLog.txt");
                                        LogUtils2.writeRotatingLogA("scanPairPort-log pairPort : "+pairPort,"wifiAdbActiveLog.txt");
                                        if(callback != null){
                                            callback.onPairPortFound(pairPort);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void serviceRemoved(ServiceEvent serviceEvent) {

                        }
                    };
                    jmdns.addServiceListener(new String(pairServiceType), pairListener);
                }catch (IOException ex){
                    ex.printStackTrace();
                    LogUtils2.logError("WifiAdbActivateManager"+ex.getMessage());
                }
            }
        });

    }

    public void stop(){
        this.running = false;
        // After the scans' thread has made them.
        ZApplication.runLowPriority(new Runnable() {
            @Override
            public void run() {
                close(connJmdns);
                close(pairJmdns);
            }
        });
    }

    /** Closes a scan's mDNS (its socket and threads) on another thread, as closing waits about 2 s. */
    private static void close(final javax.jmdns.JmDNS jmdns) {
        if (jmdns == null) return;
        ZApplication.runHighPriority(new Runnable() {
            @Override
            public void run() {
                try {
                    jmdns.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    public interface PortCallback{
        void onErrorCode(int connPort);
        void onPairPortFound(int pairPort);
    }

    public void release() {
        stop();
    }
}
