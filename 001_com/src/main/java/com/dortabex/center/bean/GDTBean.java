package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

public class GDTBean extends CommonItemType{
}
