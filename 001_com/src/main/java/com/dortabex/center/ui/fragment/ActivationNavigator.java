package com.dortabex.center.ui.fragment;

import android.content.Context;
import android.os.Bundle;

/**
 * Launch that FragmentLauncher does not write: the video tag page. The other pages that the video
 * and index widgets open go through FragmentLauncher directly.
 */
public class ActivationNavigator {

    /**
     * 视频标签列表 VideoTagFragment (0x1046), which reads "tagId" and "tagName".
     */
    public static void openTag(Context context, int tagId, String tagName) {
        Bundle bundle = new Bundle();
        bundle.putInt("tagId", tagId);
        bundle.putString("tagName", tagName);
        FragmentLauncher.startFragment(context, 4166, bundle);
    }
}
