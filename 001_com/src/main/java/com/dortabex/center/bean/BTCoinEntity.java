/*
 * Extends CollectItemType with one int coin count, which is 0 until set, so it can be stored
 * wherever a CollectItemType is expected.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CollectItemType;

import java.io.Serializable;

public class BTCoinEntity extends CollectItemType implements Serializable {
    private int btCoin;

    public int getBtCoin() {
        return btCoin;
    }

    public void setBtCoin(int btCoin) {
        this.btCoin = btCoin;
    }
}
