/*
 * Renders into a texture by pairing a GLTexture colour target with a GL framebuffer object and,
 * when a depth format is given, a depth renderbuffer. init builds the texture and framebuffer once
 * and connects them through applyTexture. begin redirects drawing into the texture, and end
 * restores the framebuffer and viewport that were active before. setTexture swaps in another
 * texture of identical size and format while reusing the same framebuffer and depth buffer, and
 * delete frees all three GL objects.
 */
package com.belronor.android.framework.utils.opengl;

import android.opengl.GLES20;
import android.util.Log;

public class GLRenderTexture {

    private static final String TAG = GLRenderTexture.class.getSimpleName();

    /**
     * Scratch array for GL out-parameters; applyTexture also reuses it to read the previous
     * bindings.
     */
    private final int[] mIntArr = new int[1];
    /**
     * Only one saved state exists, so begin and end must alternate on the same object; a second
     * begin before end overwrites what end restores.
     */
    private final int[] mOldFBO = new int[1];
    private final int[] mDepthRBO = new int[1];
    private final int[] mOldViewport = new int[4];

    private final String mName;

    /**
     * 0 means not initialized; init throws while it is non-zero.
     */
    private int mFBORef;
    /**
     * 0 means no depth renderbuffer is created or attached.
     */
    private int mDepthStencilFormat;
    private GLTexture mTexture;

    public GLRenderTexture(String name) {
        mName = name;
    }

    public void init(int pixelFormat, int dataType, int width, int height, int depthStencilFormat, boolean allowNPOT)
            throws IllegalStateException {
        if (mFBORef != 0) {
            throw new IllegalStateException("Render texture already initialized");
        }

        // Without NPOT the texture can be larger than the requested width and height, and begin
        // then sizes the viewport to the larger texture.
        final int textureWidth, textureHeight;
        if (allowNPOT) {
            textureWidth = width;
            textureHeight = height;
        } else {
            // GPU does not have to support anything except power of two textures
            textureWidth = WSIGLUtils.getNextPowerOfTwo(width);
            textureHeight = WSIGLUtils.getNextPowerOfTwo(height);
        }

        mDepthStencilFormat = depthStencilFormat;

        // create and init the texture
        mTexture = new GLTexture(mName);
        mTexture.init(pixelFormat, dataType, textureWidth, textureHeight, null /*no data*/);

        // create and setup a frame buffer
        GLES20.glGenFramebuffers(1, mIntArr, 0); // generate one frame buffer
        // Copied out of mIntArr before applyTexture, which overwrites mIntArr while saving the
        // current bindings.
        mFBORef = mIntArr[0];

        applyTexture();

        WSIGLUtils.checkGLError(TAG, "init :: failed to set data", this);
    }

    public void begin() {
        // The current viewport and framebuffer are read back so that end can restore them, even
        // when another framebuffer was bound before begin.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, mOldViewport, 0);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mOldFBO, 0);
        GLES20.glViewport(0, 0, mTexture.getWidth(), mTexture.getHeight());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBORef);
    }

    public void end() {
        GLES20.glViewport(mOldViewport[0], mOldViewport[1],
                mOldViewport[2], mOldViewport[3]);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOldFBO[0]);
    }

    public void delete() {
        if (mFBORef != 0) {
            mIntArr[0] = mFBORef;
            GLES20.glDeleteFramebuffers(1, mIntArr, 0);
            // Resetting the id lets init run again on this object.
            mFBORef = 0;
        }
        if (mDepthRBO[0] != 0) {
            GLES20.glDeleteRenderbuffers(1, mDepthRBO, 0);
            // Reset so that a later applyTexture allocates a new renderbuffer.
            mDepthRBO[0] = 0;
        }
        if (mTexture != null) {
            mTexture.delete();
            // The texture is deleted here, including one handed in through setTexture, so this
            // object owns it.
            mTexture = null;
        }
    }

    public GLTexture getTexture() {
        return mTexture;
    }

    /**
     * New texture should have the same width and height as an old texture
     * @param texture New texture
     */
    public void setTexture(GLTexture texture) throws IllegalArgumentException {
        if (texture == null){
            throw new IllegalArgumentException("Texture is not set");
        }
        // Size and format must match because the depth renderbuffer was allocated at the old size
        // and applyTexture reuses it.
        if (texture.getWidth() != mTexture.getWidth()
                || texture.getHeight() != mTexture.getHeight()
                || texture.getPixelFormat() != mTexture.getPixelFormat()
                || texture.getDataType() != mTexture.getDataType()) {
            throw new IllegalArgumentException("Texture format is incorrect");
        }

        if (mTexture != null) {
            // The old texture's GL object is deleted here, so callers must not use it after the
            // swap.
            mTexture.delete();
        }

        mTexture = texture;

        applyTexture();
    }

    @Override
    public String toString() {
        return TAG + " [mName=" + mName + ", mFBORef=" + mFBORef + ", mTexture=" + mTexture + "]";
    }

    private void applyTexture() {
        // remember current bindings to restore them afterwards
        GLES20.glGetIntegerv(GLES20.GL_RENDERBUFFER_BINDING, mIntArr, 0);
        final int oldRBO = mIntArr[0];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mIntArr, 0);
        final int oldFBO = mIntArr[0];

        // glFramebufferTexture2D and glCheckFramebufferStatus act on the currently bound
        // framebuffer, so this one must be bound first.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBORef);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mTexture.getRef(), 0);

        if (mDepthStencilFormat != 0){
            // create depth render buffer once and attach it to the frame buffer
            if (mDepthRBO[0] == 0) {
                GLES20.glGenRenderbuffers(1, mDepthRBO, 0);
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthRBO[0]);
                // Sized to the texture, which setTexture keeps unchanged, so the storage stays
                // valid across swaps.
                GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, mDepthStencilFormat, mTexture.getWidth(), mTexture.getHeight());
                // The renderbuffer is attached only as the depth attachment, whatever format was
                // requested.
                GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                                                 GLES20.GL_RENDERBUFFER, mDepthRBO[0]);
            }
        }

        // check if the frame buffer is okay
        final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer is only logged; init and setTexture still complete normally.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "OpenGL error: Could not attach texture to framebuffer. Reported status:" + status);
        }

        // Restoring the saved bindings last means applyTexture leaves the caller's GL state
        // unchanged.
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, oldRBO);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFBO);

        WSIGLUtils.checkGLError(TAG, "applyTexture :: failed to use new texture", this);
    }
}
