package com.dortabex.center.bean;

import com.dortabex.center.common.bean.PageItemType;
import java.io.Serializable;

public class BottomBannerBean extends BannerBean implements PageItemType, Serializable {

}
