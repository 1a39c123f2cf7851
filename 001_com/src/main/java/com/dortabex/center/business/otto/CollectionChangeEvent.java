package com.dortabex.center.business.otto;

/**
 * 描述:用户的帖子点赞后，Me页面更新布局
 */

public class CollectionChangeEvent extends BaseEvent {

}
