/*
 * Event that wraps a Context, which subscribers read back through getView.
 */
package com.dortabex.center.business.otto;

import android.content.Context;

public class SendViewEvent extends  BaseEvent{
    private Context view;
    public SendViewEvent(Context view){
        this.view = view;
    }
    public Context getView(){
        return view;
    }
}
