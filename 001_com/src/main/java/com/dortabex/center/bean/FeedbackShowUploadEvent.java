/*
 * Payload-free BaseEvent subclass; its type alone identifies the event.
 */
package com.dortabex.center.bean;

import com.dortabex.center.business.otto.BaseEvent;

public class FeedbackShowUploadEvent extends BaseEvent {
}
