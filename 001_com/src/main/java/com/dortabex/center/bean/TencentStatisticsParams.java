package com.dortabex.center.bean;

import java.io.Serializable;

public class TencentStatisticsParams implements Serializable {

}
