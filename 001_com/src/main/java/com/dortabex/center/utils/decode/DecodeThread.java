/*
 * Runs one ZXing decode of a DecodeResult frame on an AsyncTask background thread and reports the
 * outcome on the main thread. decode binarizes the frame, then runs a MultiFormatReader with the
 * UTF-8 charset and the callback as result-point hint. Because no format hint is given, the reader
 * tries its default formats. On success the frame is also turned into a bitmap. onPostExecute
 * hands the result to deliverResult, which calls onDecodeFailed or onDecoded unless cancelDecode
 * ran first. Like any AsyncTask, an instance executes once.
 */
package com.dortabex.center.utils.decode;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

public class DecodeThread extends AsyncTask<Void, Void, Result> {

    private DecodeCallback callback;
    private DecodeResult frame;
    /**
     * Set by cancelDecode and checked in deliverResult, so a cancelled task never reports, even
     * when deliverResult is reached directly.
     */
    private boolean cancelled=false;
    /**
     * Set only on a successful decode. It remains null after a failure.
     */
    private Bitmap bitmap;

    public DecodeThread(DecodeResult frame,DecodeCallback callback){
        this.frame = frame;
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(Void... params) {
        return decode();
    }

    protected Result decode(){
        // HybridBinarizer takes a LuminanceSource, so the frame is read directly as luminance
        // data.
        BinaryBitmap bb = new BinaryBitmap(
                new HybridBinarizer(frame));
        Hashtable<DecodeHintType, Object> decodeHitTable = new Hashtable<DecodeHintType, Object>(3);
        decodeHitTable.put(DecodeHintType.CHARACTER_SET,"UTF-8");
        // Hashtable rejects null values, so a null callback makes this put throw before decoding
        // starts. A non-null callback is invoked on the background thread.
        decodeHitTable.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
        MultiFormatReader decoder = new MultiFormatReader();
        decoder.setHints(decodeHitTable);
        long before = System.currentTimeMillis();
        Result result = null;
        try {
            // A ReaderException (nothing found, checksum or format error) leaves result null,
            // which deliverResult reports as a failure. The finally block resets the reader in
            // both cases.
            result = decoder.decodeWithState(bb);
            bitmap = frame.toBitmap();
            Log.d("DecodeThread","Decode use "+(System.currentTimeMillis()-before)+"ms");
        } catch (ReaderException e) {
        }finally{
            decoder.reset();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        deliverResult(result);
    }

    protected void deliverResult(Result result){
        if(callback == null || cancelled){
            return;
        }
        if(result == null){
            callback.onDecodeFailed(frame);
        }else{
            callback.onDecoded(result,frame,bitmap);
        }
    }

    public void cancelDecode(){
        cancelled = true;
        cancel(true);
    }
}
