/*
 * Payload-free event whose getter asks NetworkHelper at call time, so it reports the state when
 * read, not when posted.
 */
package com.dortabex.center.business.otto;

import com.dortabex.center.business.network.NetworkHelper;
import com.dortabex.center.business.network.NetworkState;

/**
 * 描述:网络状态变化时发送
 */

public class NetworkChangeEvent extends BaseEvent {

    public  NetworkState  getNetworkState(){
        return  NetworkHelper.getCurrentState();
    }
}
