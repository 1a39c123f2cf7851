package com.dortabex.center.bean;

public class IntelligenceFpsGunEntity {

    private int type;//枪id
    private String name;//枪名
    private int id;//枪分组id

}
