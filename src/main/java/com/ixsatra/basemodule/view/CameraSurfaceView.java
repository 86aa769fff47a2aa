/*
 * Surface view that gives its own holder a transparent pixel format, registers itself for the
 * holder's lifecycle callbacks and hands that holder out through getSurfaceHolder; the callbacks
 * only write log lines.
 */
package com.ixsatra.basemodule.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixsatra.basemodule.config.ConfigManager;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

    /**
     * The tag is the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    Context context;
    SurfaceHolder holder;
    ConfigManager helper;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);

        helper = ConfigManager.getInstance();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(tag, "surfaceCreated...");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(tag, "surfaceChanged...");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(tag, "surfaceDestroyed...");
    }

    /**
     * Returns the holder cached in the constructor, the same one this view listens to.
     */
    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }
}
