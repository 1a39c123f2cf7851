/*
 * Subclasses inherit convert, which hands the instance itself to ParamUtils.toMap and returns the
 * resulting HashMap.
 */
package com.dortabex.center.bean;

import com.dortabex.center.utils.ParamUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 统计参数基类
 */
public class TcBaseStatisticsParam implements Serializable {

    public HashMap<String, Object> convert() {
        return ParamUtils.toMap(this);
    }

}
