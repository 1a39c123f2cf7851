/*
 * Function count, size and a byte-list of function data, with one static totalSize shared across
 * all instances.
 */
package com.dortabex.center.bean;

import java.util.ArrayList;
import java.util.List;

public class DirFunProtocol {
    public static int totalSize;
    // 功能数量
    public int funCount;
    // 功能大小
    public int funSize;
    // 功能数据
    public List<Byte> funData;

    public DirFunProtocol() {
        funData = new ArrayList<>();
    }
}
