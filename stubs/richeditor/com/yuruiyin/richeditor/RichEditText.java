// A small replacement of RichEditor: an EditText that takes images (files, or urls loaded with Glide) as spans, reports key presses including soft-keyboard deletes, and passes taps on images to their listeners.
package com.yuruiyin.richeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yuruiyin.richeditor.callback.OnImageClickListener;
import com.yuruiyin.richeditor.model.BlockImageSpanVm;
import com.yuruiyin.richeditor.span.BlockImageSpan;
import com.yuruiyin.richeditor.span.InlineImageSpan;

/**
 * A local image goes on its own line as a BlockImageSpan; an image by url goes inline as an
 * InlineImageSpan once loaded. Each span's source is the tag when one is given, else the path or url.
 */
public class RichEditText extends AppCompatEditText {

    public interface IKeyListener {
        void onKey(View view, int keyCode, KeyEvent event);
    }

    private final RichUtils richUtils = new RichUtils(this);
    private IKeyListener keyListener;

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RichUtils getRichUtils() {
        return richUtils;
    }

    public void setIKeyListener(IKeyListener listener) {
        this.keyListener = listener;
    }

    public void addRichTextWatcher(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }

    /** Puts the image file on its own line at the cursor, drawn at the view-model's width. */
    public void insertBlockImage(String imagePath, BlockImageSpanVm vm, OnImageClickListener listener, String tag) {
        Bitmap bitmap = decodeScaled(imagePath, vm.getWidth());
        if (bitmap == null) {
            return;
        }
        BlockImageSpan span = new BlockImageSpan(getContext(), bitmap, vm);
        span.setSource(tag == null || tag.isEmpty() ? imagePath : tag);
        span.setOnClickListener(listener);
        richUtils.insertSpan(span, true);
    }

    public void insertBlockImage(BlockImageSpanVm vm, String imageUrl, String tag) {
        insertBlockImage(vm, null, imageUrl, tag);
    }

    /** Loads the image at the url and puts it in the line at the cursor, drawn at the view-model's width. */
    public void insertBlockImage(final BlockImageSpanVm vm, OnImageClickListener listener, final String imageUrl, final String tag) {
        int width = vm.getWidth() > 0 ? vm.getWidth() : SimpleTarget.SIZE_ORIGINAL;
        Glide.with(getContext()).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>(width, width) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                InlineImageSpan span = new InlineImageSpan(getContext(), scale(resource, vm.getWidth()), vm);
                span.setSource(tag == null || tag.isEmpty() ? imageUrl : tag);
                richUtils.insertSpan(span, false);
            }
        });
    }

    private static Bitmap decodeScaled(String path, int width) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : scale(bitmap, width);
    }

    private static Bitmap scale(Bitmap bitmap, int width) {
        if (width <= 0 || bitmap.getWidth() == width) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            keyListener.onKey(this, event.getKeyCode(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            return null;
        }
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (keyListener != null && beforeLength == 1 && afterLength == 0) {
                    KeyEvent del = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    keyListener.onKey(RichEditText.this, KeyEvent.KEYCODE_DEL, del);
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (keyListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyListener.onKey(RichEditText.this, event.getKeyCode(), event);
                }
                return super.sendKeyEvent(event);
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getLayout() != null && getText() != null) {
            Layout layout = getLayout();
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            Spanned text = getText();
            BlockImageSpan[] spans = text.getSpans(offset, offset, BlockImageSpan.class);
            if (spans.length > 0) {
                spans[0].onClick();
            }
        }
        return super.onTouchEvent(event);
    }
}
