package com.dortabex.center.common.bean;

import java.io.Serializable;

/**
 * Base of the list rows that a multi-type adapter shows: the view type is the inherited ITEM_TYPE.
 */
public class CommonItemType extends RecyclerItemType implements Serializable {
}
