package com.dortabex.center.ui.preview;

import android.app.Activity;
import android.content.Intent;

import com.dortabex.center.ui.preview.enitity.ThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens GPreviewActivity on a list of images: which one shows first, whether a single swipe
 * closes the preview, and whether the position shows as dots or as "n/total".
 */
public class GPreviewBuilder {

    public enum IndicatorType {
        Dot, Number
    }

    private final Activity activity;
    private final Intent intent;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, GPreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public GPreviewBuilder setData(List<ThumbViewInfo> images) {
        intent.putParcelableArrayListExtra("imagePaths", new ArrayList<>(images));
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int position) {
        intent.putExtra("position", position);
        return this;
    }

    public GPreviewBuilder setSingleFling(boolean singleFling) {
        intent.putExtra("isSingleFling", singleFling);
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        intent.putExtra("type", type);
        return this;
    }

    public void start() {
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
