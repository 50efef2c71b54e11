/*
 * Wraps one OpenGL ES 2.0 buffer object with a fixed target type and tracks its GL id, so creation
 * and deletion happen at most once per lifecycle. Callers create the GL object with generate, fill
 * it with setData or setSubData, bind it while drawing and free it with delete, all on a thread
 * with a current GL context. An id of zero means no GL object exists; while it is zero, bind,
 * setData and setSubData do nothing.
 */
package com.belronor.android.framework.utils.opengl;

import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class GLBuffer {

    private static final String TAG = GLBuffer.class.getSimpleName();

    /**
     * Scratch array for the id out-parameter of glGenBuffers and the id passed to glDeleteBuffers;
     * it keeps the last such id, which toString also prints.
     */
    private final int[] mIntArr = new int[1];
    private final String mName;
    private final int mType;

    /**
     * GL buffer id, or 0 before generate and after delete.
     */
    private int mRef;

    public GLBuffer(String name, int type) throws IllegalArgumentException {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Buffer name cannot be empty");
        }

        // A type is accepted only when WSIGLUtils.getBufferTypeName gives a non-empty name for it,
        // so every later glBindBuffer uses a target checked here.
        if (TextUtils.isEmpty(WSIGLUtils.getBufferTypeName(type))) {
            throw new IllegalArgumentException("Given buffer type is unknown");
        }

        mName = name;
        mType = type;
    }

    public void generate() {
        // Guarded so repeated calls reuse the existing buffer instead of creating another one.
        if (mRef == 0) {
            GLES20.glGenBuffers(1, mIntArr, 0);
            mRef = mIntArr[0];
        }
    }

    public void delete() {
        if (mRef != 0) {
            mIntArr[0] = mRef;
            GLES20.glDeleteBuffers(1, mIntArr, 0);
            // Resetting to 0 lets generate create a fresh buffer later and turns bind and the data
            // setters back into no-ops.
            mRef = 0;
        }
    }

    public void bind() {
        if (mRef != 0) {
            GLES20.glBindBuffer(mType, mRef);
        }
    }

    /**
     * Binds 0 to this buffer's target, which clears whatever buffer of that type is bound, not
     * only this one.
     */
    public void unbind() {
        // it is not necessary to check if buffer was generated before binding
        GLES20.glBindBuffer(mType, 0);
    }

    /**
     * Stores data in the buffer
     * @param data Data to store in the buffer
     * @param size Size of data (in bytes) that will be stored in the buffer
     * @param drawHint Draw hint (GLES20.GL_STREAM_DRAW, GLES20.GL_STATIC_DRAW, GLES20.GL_DYNAMIC_DRAW)
     */
    public void setData(ByteBuffer data, int size, int drawHint) throws IllegalArgumentException {
        // If generate was never called, the whole upload is skipped without any error.
        if (mRef != 0) {
            bind();

            if (data == null) {
                throw new IllegalArgumentException("Data is not set");
            }
            if (size <= 0){
                throw new IllegalArgumentException("Size to set is less or equal 0");
            }
            int dataCapacity = data.capacity();
            // Compared against the buffer's capacity, so for example size 64 with a buffer of
            // capacity 32 throws.
            if (dataCapacity < size){
                throw new IllegalArgumentException("Size of data that should be set exceeds given data buffer capacity; size = "
                        + size + ", data buffer capacity = " + dataCapacity);
            }
            String drawHintName = WSIGLUtils.getBufferDrawHintName(drawHint);
            if (TextUtils.isEmpty(drawHintName)) {
                throw new IllegalArgumentException("Unknown draw hint [" + drawHint + "]");
            }

            // glBufferData allocates a store of exactly size bytes, replacing any earlier contents
            // and size.
            GLES20.glBufferData(mType, size, data, drawHint);

            // GL errors are only logged, and only when MapConfigInfo.DEBUG is on; they never turn
            // into an exception.
            final int glErrorCode = GLES20.glGetError();
            if (glErrorCode != GLES20.GL_NO_ERROR && MapConfigInfo.DEBUG) {
                Log.e(TAG, "setData :: failed to set data; GL error [" + WSIGLUtils.getGlErrorName(glErrorCode) + "]; "
                        + this);
            }

            // Unbinding after the upload leaves no buffer of this type bound once setData returns.
            unbind();
        }
    }

    /**
     * Updates data in the buffer
     * @param offset Offset in the buffer
     * @param size   Size of data (in bytes) that will be stored in the buffer
     * @param data   Data to set
     */
    public void setSubData(int offset, int size, ByteBuffer data) throws IllegalArgumentException {
        if (mRef != 0) {
            bind();

            if (offset < 0) {
                throw new IllegalArgumentException("Offset is less than 0");
            }
            if (size <= 0) {
                throw new IllegalArgumentException("Size to set is less or equal 0");
            }
            if (data == null) {
                throw new IllegalArgumentException("Data is not set");
            }
            int dataCapacity = data.capacity();
            if (dataCapacity < size) {
                throw new IllegalArgumentException("Size of data that should be set exceeds given data buffer capacity; size = "
                        + size + ", data buffer capacity = " + dataCapacity);
            }

            // A range past the store allocated by setData is rejected by GL with an error, which
            // is only logged below.
            GLES20.glBufferSubData(mType, offset, size, data);

            final int glErrorCode = GLES20.glGetError();
            if (glErrorCode != GLES20.GL_NO_ERROR && MapConfigInfo.DEBUG) {
                Log.e(TAG, "setSubData :: failed to set sub data; GL error [" + WSIGLUtils.getGlErrorName(glErrorCode) + "]; "
                        + this);
            }

            unbind();
        }
    }

    public int getType() {
        return mType;
    }

    @Override
    public String toString() {
        return TAG + " [mIntArr=" + Arrays.toString(mIntArr) + ", mName=" + mName + ", mType=" + mType + ", mRef=" + mRef + "]";
    }
}
