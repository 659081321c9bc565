/*
 * Creates a non-opaque TextureView that fills a parent and reports its SurfaceTexture to a Client,
 * wrapped in a new Surface each time. The listener caches the latest width and height. That cache
 * lets setClient send a size to a client that arrives after the texture became available. release
 * removes the listener and the view and leaves the view field null.
 */
package com.norsavex.core.sdk;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class TextureViewRenderingTarget extends RenderingTarget {
  private final ViewGroup parentView;
  private final TextureView.SurfaceTextureListener surfaceListener;
  private TextureView textureView;
  private Client client;
  /**
   * Holds the last size the listener reported; it stays 0 until the texture is available.
   */
  private int surfaceWidth;
  private int surfaceHeight;

  public TextureViewRenderingTarget(@NonNull ViewGroup parent, @Nullable Client client) {
    parentView = parent;
    surfaceListener = new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Size is cached even without a client, so a client set later gets it.
        surfaceWidth = width;
        surfaceHeight = height;
        if (TextureViewRenderingTarget.this.client == null) return;
        // Each notification wraps the texture in a new Surface rather than reusing one.
        TextureViewRenderingTarget.this.client.onSurfaceChanged(new Surface(surface), 1, width, height);
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (TextureViewRenderingTarget.this.client == null) return;
        TextureViewRenderingTarget.this.client.onSurfaceChanged(new Surface(surface), 1, width, height);
      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself. The cached size
        // is reset only when a client is set.
        if (TextureViewRenderingTarget.this.client == null) return true;
        surfaceWidth = 0;
        surfaceHeight = 0;
        TextureViewRenderingTarget.this.client.onSurfaceChanged(null, 0, 0, 0);
        return true;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surface) {
      }
    };

    textureView = new TextureView(parent.getContext());
    textureView.setSurfaceTextureListener(surfaceListener);
    // The view is non-opaque, so transparent pixels drawn by the client show what lies beneath it.
    textureView.setOpaque(false);
    parent.addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

    textureView.setVisibility(parent.getVisibility());
    this.client = client;
  }

  @Override
  public void release() {
    checkNotDisposed();

    // The listener is cleared before the view is removed, so teardown callbacks caused by the
    // removal do not reach the old client.
    textureView.setSurfaceTextureListener(null);
    client = null;
    parentView.removeView(textureView);
    textureView = null;
  }

  @Override
  public void setClient(@Nullable Client client) {
    if (this.client == client) return;

    this.client = client;

    if (client != null) {
      final SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
      // With no texture yet, the later onSurfaceTextureAvailable call notifies the new client
      // instead.
      if (surfaceTexture == null) return;

      ThreadUtils.runOnUiThread(() -> {
        // This uses the cached size and, like the listener, wraps the texture in a new Surface.
        this.client.onSurfaceChanged(new Surface(surfaceTexture), 1, surfaceWidth, surfaceHeight);
      });
    }
  }

  @NonNull
  @Override
  protected View getView() {
    return textureView;
  }
}
