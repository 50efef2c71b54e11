/*
 * No-op IWSIGLView. Lifecycle calls, render requests, queued runnables and drawable changes are
 * all discarded, and both getters return 0, so callers can hold a view that has no GL surface.
 */
package com.belronor.android.framework.utils.opengl.view;

public class WSIGLNullView implements IWSIGLView {
    @Override
    public void onPause() {
        // pass
    }

    @Override
    public void onResume() {
        // pass
    }

    @Override
    public void onDestroy() {
        // pass
    }

    @Override
    public int getRenderMode() {
        return 0;
    }

    @Override
    public void setRenderMode(int renderMode) {
        // pass
    }

    @Override
    public void requestRender() {
        // pass
    }

    /**
     * Runnables passed here are never run.
     */
    @Override
    public void queueEvent(Runnable r) {
        // pass
    }

    @Override
    public int getDebugFlags() {
        return 0;
    }

    @Override
    public void setDebugFlags(int debugFlags) {
        // pass
    }

    @Override
    public void addDrawable(final WSIGLDrawable drawable) {
        // pass
    }

    @Override
    public void removeDrawable(WSIGLDrawable drawable) {
        // pass
    }
}
