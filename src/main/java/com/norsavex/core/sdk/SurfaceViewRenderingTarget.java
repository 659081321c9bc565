/*
 * Creates a SurfaceView that fills a given parent and reports its drawing surface to a Client
 * through onSurfaceChanged. The constructor picks the pixel format and z-order, registers a
 * SurfaceHolder callback and attaches the view. The callback forwards size changes and teardown to
 * whichever client is set at that moment. setClient swaps the receiver and pushes the current
 * surface to it on the UI thread. release detaches everything and leaves the view field null, so
 * no method that touches the view may follow it.
 */
package com.norsavex.core.sdk;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norsavex.core.shared.Device;
import com.norsavex.core.shared.DeviceTypeUtils;

/* package */ final class SurfaceViewRenderingTarget extends RenderingTarget {
  /**
   * These are the accepted zOrder values for the constructor; any other value makes the
   * constructor throw.
   */
  public static final int zOrderDefault = 0;
  public static final int zOrderOnTop = 1;
  public static final int zOrderMediaOverlay = 2;

  private final ViewGroup parentView;
  private final SurfaceHolder.Callback surfaceCallback;
  private SurfaceView surfaceView;
  /**
   * Receives surface updates; while it is null, events are dropped. It is written by the
   * constructor, setClient and release.
   */
  private Client client;

  @SuppressLint("WrongConstant")
  public SurfaceViewRenderingTarget(@NonNull ViewGroup parent, @Nullable Client client,
      int zOrder, boolean forVideo) {
    parentView = parent;
    surfaceCallback = new SurfaceHolder.Callback() {

      @Override
      public void surfaceCreated(@NonNull SurfaceHolder holder) {
      }

      @Override
      public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int w, int h) {
        if (SurfaceViewRenderingTarget.this.client == null) return;
        SurfaceViewRenderingTarget.this.client.onSurfaceChanged(holder.getSurface(), 1,
                holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
      }

      @Override
      public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        if (SurfaceViewRenderingTarget.this.client == null) return;
        SurfaceViewRenderingTarget.this.client.onSurfaceChanged(null, 0, 0, 0);
      }
    };

    surfaceView = new SurfaceView(parent.getContext());
    if (shouldUseVideoFormat(forVideo)) {
      surfaceView.getHolder().setFormat(PixelFormat.RGB_888);
    } else {
      surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
    }
    surfaceView.getHolder().addCallback(surfaceCallback);

    // zOrderMediaOverlay places the surface above the window's other surface views but still
    // behind the window itself. An unknown value such as 3 throws before the view is added to the
    // parent.
    switch (zOrder) {
      case zOrderDefault:
        break;
      case zOrderOnTop:
        surfaceView.setZOrderOnTop(true);
        break;
      case zOrderMediaOverlay:
        surfaceView.setZOrderMediaOverlay(true);
        break;
      default:
        throw new RuntimeException("Unknown z-order value: " + zOrder);
    }

    // Only the RGBA case gets a transparent background; the RGB_888 video case keeps the default
    // background.
    if (!shouldUseVideoFormat(forVideo)) {
      surfaceView.setBackgroundColor(Color.TRANSPARENT);
    }

    parent.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

    // The view copies the parent's visibility once, at creation; this class does not follow later
    // changes to the parent.
    surfaceView.setVisibility(parent.getVisibility());
    // The client is assigned after the view is attached, so any callback that runs before this
    // sees null and returns early.
    this.client = client;
  }

  @Override
  public void release() {
    checkNotDisposed();

    // Lock and post the canvas once while the surface is still valid.
    if (surfaceView.getHolder().getSurface() != null
            && surfaceView.getHolder().getSurface().isValid()) {
      try {
        Canvas canvas = surfaceView.getHolder().lockCanvas();

        if (canvas != null) {
          surfaceView.getHolder().unlockCanvasAndPost(canvas);
        }
      } catch (IllegalStateException ignored) {
      }
    }

    // The callback is removed and the client cleared before the view is detached, so a
    // surfaceDestroyed raised by the detach does not reach the client.
    surfaceView.getHolder().removeCallback(surfaceCallback);
    client = null;
    parentView.removeView(surfaceView);
    surfaceView = null;
  }

  @Override
  public void setClient(@Nullable Client client) {
    // Setting the same client again does nothing, so that client is not sent the surface a second
    // time.
    if (this.client == client) return;

    this.client = client;

    if (client != null) {
      final SurfaceHolder holder = surfaceView.getHolder();
      if (holder == null) return;

      // The lambda reads this.client when it runs, so the surface goes to whichever client is
      // current then. The size comes from the holder's frame, not from a cache.
      ThreadUtils.runOnUiThread(() -> {
        this.client.onSurfaceChanged(holder.getSurface(), 1,
                holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
      });
    }
  }

  /**
   * This is true only when all three hold: forVideo, the detected device type, and an API level of
   * exactly Q. For example, forVideo true on API 30 gives false, so RGBA_8888 with a transparent
   * background is used.
   */
  private boolean shouldUseVideoFormat(boolean forVideo) {
    return forVideo && DeviceTypeUtils.detectDevice() == Device.BRAVIA
            && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q;
  }

  @NonNull
  @Override
  protected View getView() {
    return surfaceView;
  }
}
