package com.dortabex.center.bean;

import java.io.Serializable;

public class CommunityClassifyTabPostInfo implements Serializable {

}
