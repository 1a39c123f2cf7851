// A plain stand-in for the Umeng push service: the alias callback type.
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
