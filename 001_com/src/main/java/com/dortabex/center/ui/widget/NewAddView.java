package com.dortabex.center.ui.widget;

import android.widget.RelativeLayout;

/**
 * A null Context is passed to RelativeLayout; only subclasses or this package can call the
 * constructor.
 */
public class NewAddView extends RelativeLayout {
    private YesClickListener yesClickListener;
    public interface YesClickListener
    {

    }
    public void setYesOnclickListener(YesClickListener ylistener)
    {
        yesClickListener=ylistener;
    }
    protected NewAddView() {
        super(null);
    }
}
