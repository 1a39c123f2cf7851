/*
 * Maps an item to a view type, and each view type to its layout resource.
 */
package com.dortabex.center.ui.adapter.base2;

public interface ViewTypeSelector<T> {
    /*
    获取view的类型
     */
    int getViewType(int position,T data);

    int getLayoutRes(int viewType);
}
