package com.dortabex.center.bean;

import java.io.Serializable;

public class KeySpecialPostBean implements Serializable {

}
