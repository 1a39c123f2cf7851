package com.dortabex.center.bean;

/**
 * 本地安装的游戏
 */

public class InstalledDownLoadGameEntity extends DownLoadGameEntity {
}
