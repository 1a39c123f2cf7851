package com.dortabex.center.bean;

/**
 * 打开游戏的类型
 */

public enum  OpenGameType {
    APK("1000"),//安卓游戏
    FC("1001"),//fc游戏
    PSP("1002"),//psp游戏
    MAME("1003"),//街机模拟游戏
    N64("1004"),// N64模拟游戏
    GBA("1005"),// Game Boy Advance
    PS("1006"),//Play Station
    NDS("1007"),//Nintendo/Nintendo DS
    WSC("1008"),//WonderSwan Color
    ARCADE("1009"),//街机模拟游戏2
    DC("1010");//SEGA DC移动平台

    String typeCode;

    OpenGameType(String typeCode){
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }

}
