/*
 * Holds one named uniform of a shader program: its location in the linked program and the last
 * value set for it. GLShaderProgram calls init after linking and populateOnGPUIfNecessary after
 * glUseProgram, which sends the value with the GL call that matches its Java type.
 */
package com.belronor.android.framework.utils.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;

/**
 * Class that holds uniform for GLShaderProgram
 * so as it knows, if it was "populated" on GPU, to prevent
 * calling this operation for more than once in a single draw call.
 */
class GLUniform {

    private static final String TAG = GLUniform.class.getSimpleName();

    private static final int MATRIX_4F_ARR_LENGTH = 16;
    private static final int VECTOR_4F_ARR_LENGTH = 4;

    private final String mName;

    /**
     * Stays -1 until init, and also when the name is not an active uniform; either way no upload
     * happens.
     */
    private int mRef = -1;
    private Object mValue;
    private boolean mPopulatedOnGPU;

    GLUniform(String name) {
        mName = name;
    }

    void init(int programRef) {
        if (programRef != 0) {
            mRef = GLES20.glGetUniformLocation(programRef, mName);
        }
    }

    void populateOnGPUIfNecessary() {
        if (-1 != mRef && !mPopulatedOnGPU && mValue != null) {
            // An Integer is sent through glUniform1i, which serves int and sampler uniforms.
            if (mValue instanceof Integer) {
                GLES20.glUniform1i(mRef, (Integer) mValue);
            } else if (mValue instanceof float[]) {
                final float[] value = (float[]) mValue;
                // Arrays whose length is neither 16 nor 4 are skipped and not logged.
                if (MATRIX_4F_ARR_LENGTH == value.length) {
                    // OpenGL ES 2.0 requires transpose to be false, so the 16 floats must be in
                    // column-major order.
                    GLES20.glUniformMatrix4fv(mRef, 1, false, value, 0);
                } else if (VECTOR_4F_ARR_LENGTH == value.length) {
                    GLES20.glUniform4fv(mRef, 1, value, 0);
                }
            } else if (MapConfigInfo.DEBUG) {
                Log.e(TAG, "populateOnGPUIfNecessary :: unknown type of uniform value [" + mValue + "]; " + this);
            }
        }
    }

    void setValue(Object value) {
        // The flag stays set only if it was set and the new value equals the old one; for float[]
        // equals compares identity, so a new array with the same numbers clears it, while an array
        // changed in place does not.
        mPopulatedOnGPU = mPopulatedOnGPU && mValue != null && mValue.equals(value);
        mValue = value;
    }

    @Override
    public String toString() {
        return TAG + " [mName=" + mName + ", mRef=" + mRef + ", mValue=" + mValue + ", mPopulatedOnGPU=" + mPopulatedOnGPU + "]";
    }
}
