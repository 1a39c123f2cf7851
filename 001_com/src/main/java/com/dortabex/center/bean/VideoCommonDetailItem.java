package com.dortabex.center.bean;

import java.io.Serializable;

public class VideoCommonDetailItem implements Serializable {

}
