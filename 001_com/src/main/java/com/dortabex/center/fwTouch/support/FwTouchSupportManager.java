/*
 * A lazily created singleton that holds the registered checkers and asks them whether the current
 * device is supported. isAnySupported needs only a device match, while isAnySupportedWithTag also
 * needs checkSupport. Both methods stop at the first checker that passes and return false when
 * none does.
 */
package com.dortabex.center.fwTouch.support;

import com.dortabex.center.fwTouch.support.device.Kp70aFwTouchChecker;

import java.util.ArrayList;
import java.util.List;

public class FwTouchSupportManager {
    private List<BaseFwTouchChecker> checkers = new ArrayList<>();
    private static volatile FwTouchSupportManager instance;

    private FwTouchSupportManager() {
        registerCheckers();
    }

    /**
     * Double-checked locking on a volatile field, so the constructor and its registration run only
     * once.
     */
    public static FwTouchSupportManager getInstance() {
        if (instance == null) {
            synchronized (FwTouchSupportManager.class) {
                if (instance == null) {
                    instance = new FwTouchSupportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called from the constructor. Each call adds new checker instances to the list.
     */
    public void registerCheckers() {
        checkers.add(new Kp70aFwTouchChecker());
        //可以添加更多的BaseFwTouchChecker子类
    }

    public boolean isAnySupported() {
        for (BaseFwTouchChecker checker : checkers) {
            if (checker.isSupported()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAnySupportedWithTag() {
        for (BaseFwTouchChecker checker : checkers) {
            // Because of short-circuiting, checkSupport runs only for a checker whose device
            // already matched.
            if (checker.isSupported() && checker.checkSupport()) {
                return true;
            }
        }
        return false;
    }
}
