/*
 * Shows or hides this KeySettingView2 whenever an Otto-delivered KeySettingVisibleEvent carries a
 * visibility value.
 */
package com.dortabex.center.ui.widget;

import com.squareup.otto.Subscribe;
import com.dortabex.center.business.otto.KeySettingVisibleEvent;

public class KeySettingNomView2 extends KeySettingView2 {

    @Subscribe
    public void controlVisible(KeySettingVisibleEvent event){
        setVisibility(event.getVisibility());
    }

}
