package com.belronor.android.framework.utils.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;

/**
 * Owns one GL 2D texture plus the metadata needed to validate later updates. A reference of 0
 * means uninitialized or deleted.
 */
public class GLTexture {

    private static final String TAG = GLTexture.class.getSimpleName();

    private final int[] mIntArr = new int[1];

    private final String mName;
    private int mRef;
    private int mWidth;
    private int mHeight;
    private int mPixelFormat;
    private int mDataType;
    private boolean mHasPremultipliedAlpha;
    private boolean mHasMipmaps;

    public GLTexture(String name) {
        mName = name;
    }

    /**
     * Format and type are derived from the bitmap by GLUtils. Initializing twice throws instead of
     * leaking.
     */
    public void init(Bitmap bitmap) throws IllegalArgumentException, IllegalStateException {
        if (mRef != 0){
            throw new IllegalStateException("Texture already initialized");
        }
        if (bitmap == null){
            throw new IllegalArgumentException("Bitmap is not set");
        }

        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mPixelFormat = GLUtils.getInternalFormat(bitmap);
        mDataType = GLUtils.getType(bitmap);
        mHasPremultipliedAlpha = bitmap.isPremultiplied();

        generate();

        // Uses texture unit 0, which changes the active unit for the caller.
        bindTo(0); // bind to texture unit

        applyDefaultParameters();

        // if texture format is default format, then set alignment to 4.
        // Also set alignment to 4 if texture has power of two size.
        // Otherwise use alignment of 1.
        if (mPixelFormat == GLES20.GL_RGBA && mDataType == GLES20.GL_UNSIGNED_BYTE
            || (WSIGLUtils.getNextPowerOfTwo(mWidth) == mWidth
            && WSIGLUtils.getNextPowerOfTwo(mHeight) == mHeight)) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
        } else {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        }

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        WSIGLUtils.checkGLError(TAG, "init :: failed to set data", this);
    }

    /**
     * @param pixels Initial texture data; may be null to allocate the texture without data
     */
    public void init(int pixelFormat, int dataType, int width, int height, Buffer pixels)
            throws IllegalArgumentException, IllegalStateException {
        if (mRef != 0){
            throw new IllegalStateException("Texture already initialized");
        }

        mWidth = width;
        mHeight = height;
        mPixelFormat = pixelFormat;
        mDataType = dataType;

        generate();

        bindTo(0); // bind to texture unit

        applyDefaultParameters();

        // if texture format is default format, then set alignment to 4.
        // Also set alignment to 4 if texture has power of two size.
        // Otherwise use alignment of 1.
        if (mPixelFormat == GLES20.GL_RGBA && mDataType == GLES20.GL_UNSIGNED_BYTE
            || (WSIGLUtils.getNextPowerOfTwo(mWidth) == mWidth
            && WSIGLUtils.getNextPowerOfTwo(mHeight) == mHeight)) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
        } else {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        }

        // The same value serves as internal format and as source format, as GLES 2.0 requires the
        // two to match.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, pixelFormat, width, height, 0, pixelFormat, dataType, pixels);

        WSIGLUtils.checkGLError(TAG, "init :: failed to set data", this);
    }

    /**
     * @param xOffset x offset in the existing texture, where new data should start being copied to
     * @param yOffset y offset in the existing texture, where new data should start being copied to
     * @param bitmap  Bitmap that needs to be loaded into the texture
     * @throws IllegalArgumentException if the bitmap is missing, has another format or does not fit the texture
     */
    public void updateSubImage(int xOffset, int yOffset, Bitmap bitmap) throws IllegalArgumentException {
        if (bitmap == null) {
            throw new IllegalArgumentException("Bitmap is not set");
        }
        if (mRef != 0) {
            // A bitmap must match the texture's format, type and premultiplication, because
            // glTexSubImage cannot convert between formats.
            boolean hasIncorrectData = mPixelFormat != GLUtils.getInternalFormat(bitmap)
                                       || mDataType != GLUtils.getType(bitmap)
                                       || mHasPremultipliedAlpha != bitmap.isPremultiplied();
            if (hasIncorrectData) {
                throw new IllegalArgumentException("Bitmap format is incorrect");
            }

            // Example: for a 256-pixel-wide texture, xOffset 200 with a 64-pixel-wide bitmap gives
            // 264, which is greater than 256, so it throws.
            if (xOffset < 0 || yOffset < 0
                || xOffset + bitmap.getWidth() > mWidth
                || yOffset + bitmap.getHeight() > mHeight) {
                throw new IllegalArgumentException("Subimage is beyond the original texture");
            }

            bindTo(0);

            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, xOffset, yOffset, bitmap);
            WSIGLUtils.checkGLError(TAG, "updateSubImage :: failed to update data", this);
        }
    }

    /**
     *
     * @param xOffset x offset in the existing texture, where new data should start being copied to
     * @param yOffset y offset in the existing texture, where new data should start being copied to
     * @param width   Width of the subimage
     * @param height  Height of the subimage
     * @param pixels  Data to put in the texture
     */
    public void updateSubImage(int xOffset, int yOffset, int width, int height, Buffer pixels)
            throws IllegalArgumentException {
        // Null is checked before the reference, so it throws even on an uninitialized texture.
        if (pixels == null) {
            throw new IllegalArgumentException("Buffer is not set");
        }

        if (mRef != 0) {
            if (xOffset < 0 || yOffset < 0
                || xOffset + width > mWidth
                || yOffset + height > mHeight) {
                throw new IllegalArgumentException("Subimage is beyond the original texture");
            }

            bindTo(0);

            // Pixels must already be in this texture's stored format and type.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, xOffset, yOffset, width, height,
                                   mPixelFormat, mDataType, pixels);
            WSIGLUtils.checkGLError(TAG, "updateSubImage :: failed to update data", this);
        }
    }

    /**
     * Leaves the given unit active. The unit index is an offset from GL_TEXTURE0.
     */
    public void bindTo(int textureUnit) {
        if (mRef != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mRef);
        }
    }

    public void setFilters(int minFilter, int magFilter) throws IllegalArgumentException{
        if (mRef != 0) {
            // Mipmap min filters need mipmap levels, so generateMipmap must run first.
            if (isMipmapFilter(minFilter) && !mHasMipmaps) {
                throw new IllegalArgumentException("Invalid minification filter");
            }

            bindTo(0);

            // set the min/mag filters to be used with this texture
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        }
    }

    public void setWrapModes(int wrapS, int wrapT) throws IllegalArgumentException {
        if (mRef != 0) {
            bindTo(0);

            // set the wrap modes to use in the S and T directions
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);
        }
    }

    public void generateMipmap() throws IllegalArgumentException {
        if (mRef != 0){

            // Example: 256x128 passes, while 300x256 throws.
            if (WSIGLUtils.getNextPowerOfTwo(mWidth) != mWidth
                    || WSIGLUtils.getNextPowerOfTwo(mHeight) != mHeight){
                throw new IllegalArgumentException("Mipmap can't be generated for non power of two textures");
            }

            bindTo(0);

            GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST);
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

            // Later uploads through updateSubImage do not regenerate the mipmap levels.
            mHasMipmaps = true;
        }
    }

    /**
     * Metadata is kept after deletion, and only the reference is cleared.
     */
    public void delete() {
        if (mRef != 0) {
            mIntArr[0] = mRef;
            GLES20.glDeleteTextures(1, mIntArr, 0);
            mRef = 0;
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getPixelFormat() {
        return mPixelFormat;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getDataType() {
        return mDataType;
    }

    public boolean hasPremultipliedAlpha() {
        return mHasPremultipliedAlpha;
    }

    public boolean hasMipmaps() {
        return mHasMipmaps;
    }

    @Override
    public String toString() {
        return TAG + " [mName=" + mName + ", mRef=" + mRef + ", mWidth=" + mWidth + ", mHeight=" + mHeight
                + ", mPixelFormat=" + mPixelFormat + ", mDataType=" + mDataType
                + ", mHasPremultipliedAlpha=" + mHasPremultipliedAlpha + ", mHasMipmaps=" + mHasMipmaps + "]";
    }

    private boolean isMipmapFilter(int filter) {
        return filter == GLES20.GL_NEAREST_MIPMAP_NEAREST
               || filter == GLES20.GL_NEAREST_MIPMAP_LINEAR
               || filter == GLES20.GL_LINEAR_MIPMAP_NEAREST
               || filter == GLES20.GL_LINEAR_MIPMAP_LINEAR;
    }

    /**
     * Package-private so GLRenderTexture can attach the raw reference to its framebuffer.
     */
    int getRef(){
        return mRef;
    }

    /**
     * Generates texture in OpenGL and stores reference to texture
     */
    private void generate() {
        if (mRef == 0) {
            GLES20.glGenTextures(1, mIntArr, 0);
            mRef = mIntArr[0];
        }
    }

    /**
     * Linear filtering with clamp-to-edge wrapping is valid for non-power-of-two textures under
     * GLES 2.0. Assumes the texture is already bound.
     */
    private void applyDefaultParameters() {
        // set the min/mag filters to be used with this texture
        final int minFilter = GLES20.GL_LINEAR;
        final int magFilter = GLES20.GL_LINEAR;
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);

        // set the wrap modes to use in the S and T directions
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
