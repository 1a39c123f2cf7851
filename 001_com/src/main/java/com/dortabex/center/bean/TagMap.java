package com.dortabex.center.bean;

import java.io.Serializable;

public class TagMap implements Serializable {

}
