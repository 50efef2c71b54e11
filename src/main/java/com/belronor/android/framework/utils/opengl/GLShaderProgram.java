/*
 * Builds a GL shader program from vertex and fragment source and caches the locations of named
 * uniforms and attributes. The constructor only records the names. init compiles, links and looks
 * up the locations once a GL context is current, and use activates the program and pushes pending
 * uniform values through GLUniform. Values given to setUniformValue are therefore held until the
 * next call to use.
 */
package com.belronor.android.framework.utils.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.util.HashMap;
import java.util.Map;

public class GLShaderProgram {

    protected final String mTag = getClass().getSimpleName();

    private final String mVertexShaderSrc;
    private final String mFragmentShaderSrc;
    /**
     * Only names passed to the constructor get entries; setUniformValue ignores any other name.
     */
    private final Map<String, GLUniform> mUniforms = new HashMap<>();
    /**
     * Values stay null until init, so getVertexAttribute returns -1 before then.
     */
    private final Map<String, Integer> mAttributes = new HashMap<>();

    private int mRef;

    public GLShaderProgram(String vertexShaderSrc, String fragmentShaderSrc,
                           String[] uniforms, String[] attributes) {
        mVertexShaderSrc = vertexShaderSrc;
        mFragmentShaderSrc = fragmentShaderSrc;

        // fill uniforms map with uniform names
        for (String uniform : uniforms) {
            mUniforms.put(uniform, new GLUniform(uniform));
        }

        // fill attributes map with attribute names
        for (String attribute : attributes) {
            mAttributes.put(attribute, null);
        }
    }

    public void init() {
        if (mRef == 0) {
            // Runs only while mRef is 0, so calling init a second time does nothing.
            mRef = GLES20.glCreateProgram();
            final int vertexShader = WSIGLUtils.createVertexShader(mVertexShaderSrc);
            final int fragmentShader = WSIGLUtils.createFragmentShader(mFragmentShaderSrc);
            GLES20.glAttachShader(mRef, vertexShader);
            GLES20.glAttachShader(mRef, fragmentShader);
            GLES20.glLinkProgram(mRef);

            final int glErrorCode = GLES20.glGetError();
            if (glErrorCode != GLES20.GL_NO_ERROR && MapConfigInfo.DEBUG) {
                Log.e(mTag, "init :: failed to link shader program; GL error [" + WSIGLUtils.getGlErrorName(glErrorCode) + "]"
                        + ", info log [" + GLES20.glGetProgramInfoLog(mRef) + "]");
            }

            // The shaders are still attached to the program, so GL only marks them for deletion
            // and frees them together with the program.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);

            // init all uniforms after program was linked
            for (GLUniform uniform : mUniforms.values()) {
                uniform.init(mRef);
            }

            // ask GPU for attribute reference
            for (Map.Entry<String, Integer> attributeEntry : mAttributes.entrySet()) {
                // glGetAttribLocation gives -1 for a name that is not an active attribute, and
                // getVertexAttribute then returns that -1.
                attributeEntry.setValue(GLES20.glGetAttribLocation(mRef, attributeEntry.getKey()));
            }
        }
    }

    public void use() {
        if (mRef != 0) {
            GLES20.glUseProgram(mRef);

            // upload uniform values right after the shader program was bound
            for (GLUniform uniform : mUniforms.values()) {
                uniform.populateOnGPUIfNecessary();
            }
        }
    }

    public void setUniformValue(String name, Object value) {
        final GLUniform uniform = mUniforms.get(name);
        if (uniform != null) {
            uniform.setValue(value);
        }
    }

    /**
     * Returns -1 for unknown names, before init, and for inactive attributes.
     */
    public int getVertexAttribute(String name) {
        int attrLocation = -1;
        final Integer attr = mAttributes.get(name);
        if (attr != null) {
            attrLocation = attr;
        }
        return attrLocation;
    }
}
