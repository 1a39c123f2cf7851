package com.dortabex.center.business.otto;

/**
 * 描述: 进入蓝牙对码界面， 和配置界面的时候，刷新界面
 */

public class BleINFChangeEvent extends BaseEvent {
}
