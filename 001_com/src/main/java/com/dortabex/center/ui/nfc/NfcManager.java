package com.dortabex.center.ui.nfc;

import android.util.Log;

import com.dortabex.center.business.manager.BusinessLock;
import com.dortabex.center.ui.nfc.reader.NfcReader;
import com.dortabex.center.ui.nfc.transport.NfcChannel;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * NFC管理者
 */

public class NfcManager {

    private static NfcManager instance;

    private NfcReader reader;
    private NfcChannel channel = null ;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Lazily creates the single instance; the second null check under the lock stops two racing
     * first callers from each building one.
     */
    static public NfcManager getInstance(){
        if(instance ==null){
            synchronized (BusinessLock.class) {
                if (instance == null) {
                    instance = new NfcManager();
                }
            }
        }
        return instance;
    }
    private NfcManager(){

    }

    /**
     * Stops the reader before closing the channel. A failed close is ignored and the field is
     * still cleared, so a second call does nothing.
     */
    public void release(){
        if(reader!=null){
            reader.stop();
            reader=null;
        }
        if(channel!=null){
            try {
                channel.close();
            } catch (IOException e) {
            }
            channel=null;
        }
    }


    private final NfcReader.NfcReaderListener readerCallback = new NfcReader.NfcReaderListener() {
        @Override
        public void onStopped(Exception reason) {
            Log.d("nfcManager", "Runner stopped.");
        }


        @Override
        public void onData(byte[] data) {
            Log.d("nfcManager", new String(data));
        }

    };
}
