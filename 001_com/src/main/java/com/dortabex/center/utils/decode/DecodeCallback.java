/*
 * Receives each decode attempt's outcome and, through ResultPointCallback, candidate points found
 * while decoding.
 */
package com.dortabex.center.utils.decode;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

public interface DecodeCallback extends ResultPointCallback {
    public void onDecoded(Result result, DecodeResult frame, Bitmap bitmap);
    public void onDecodeFailed(DecodeResult frame);
}
