package com.dortabex.center.bean;

import java.io.Serializable;

public class KeySpecialPostBean extends KeyHotPostBean implements Serializable {

}
