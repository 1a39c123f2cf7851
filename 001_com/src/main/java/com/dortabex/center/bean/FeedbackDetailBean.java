package com.dortabex.center.bean;

import java.io.Serializable;

public class FeedbackDetailBean implements Serializable {

}
