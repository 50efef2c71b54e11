/*
 * Static helpers for OpenGL ES 2.0 work: compiling vertex and fragment shaders, turning GLES20
 * enum codes into readable names for logs, rounding sizes up to powers of two, logging a pending
 * GL error and testing extension support. Shader creation checks the source, then compiles it and
 * logs any GL error with the shader type name and info log. Error logging in both places happens
 * only when MapConfigInfo.DEBUG is set. The extension list is read from GL once and cached in a
 * static set for later lookups. Each GL call needs a GL context that is current on the calling
 * thread.
 */
package com.belronor.android.framework.utils.opengl;

import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class WSIGLUtils {
    private static final String TAG = WSIGLUtils.class.getSimpleName();

    /**
     * Lookup tables from GLES20 constants to their names are built once in static initializers.
     * Each getter below returns null for a code that is not listed, so a logged name can read
     * "null".
     */
    private static final SparseArray<String> ERROR_CODE_ERROR_NAME_MAPPING = new SparseArray<String>();
    static {
        ERROR_CODE_ERROR_NAME_MAPPING.append(GLES20.GL_INVALID_ENUM, "GL_INVALID_ENUM");
        ERROR_CODE_ERROR_NAME_MAPPING.append(GLES20.GL_INVALID_VALUE, "GL_INVALID_VALUE");
        ERROR_CODE_ERROR_NAME_MAPPING.append(GLES20.GL_INVALID_OPERATION, "GL_INVALID_OPERATION");
        ERROR_CODE_ERROR_NAME_MAPPING.append(GLES20.GL_INVALID_FRAMEBUFFER_OPERATION, "GL_INVALID_FRAMEBUFFER_OPERATION");
        ERROR_CODE_ERROR_NAME_MAPPING.append(GLES20.GL_OUT_OF_MEMORY, "GL_OUT_OF_MEMORY");
    }

    private static final SparseArray<String> VERTEX_ATTR_ARR_DATA_TYPE_KEY_NAME_MAPPING = new SparseArray<String>();
    static {
        VERTEX_ATTR_ARR_DATA_TYPE_KEY_NAME_MAPPING.append(GLES20.GL_BYTE, "GL_BYTE");
        VERTEX_ATTR_ARR_DATA_TYPE_KEY_NAME_MAPPING.append(GLES20.GL_UNSIGNED_BYTE, "GL_UNSIGNED_BYTE");
        VERTEX_ATTR_ARR_DATA_TYPE_KEY_NAME_MAPPING.append(GLES20.GL_SHORT, "GL_SHORT");
        VERTEX_ATTR_ARR_DATA_TYPE_KEY_NAME_MAPPING.append(GLES20.GL_UNSIGNED_SHORT, "GL_UNSIGNED_SHORT");
        VERTEX_ATTR_ARR_DATA_TYPE_KEY_NAME_MAPPING.append(GLES20.GL_FIXED, "GL_FIXED");
        VERTEX_ATTR_ARR_DATA_TYPE_KEY_NAME_MAPPING.append(GLES20.GL_FLOAT, "GL_FLOAT");
    }

    private static final SparseArray<String> BUFFER_TYPE_KEY_NAME_MAPPING = new SparseArray<String>();
    static {
        BUFFER_TYPE_KEY_NAME_MAPPING.append(GLES20.GL_ARRAY_BUFFER, "GL_ARRAY_BUFFER");
        BUFFER_TYPE_KEY_NAME_MAPPING.append(GLES20.GL_ELEMENT_ARRAY_BUFFER, "GL_ELEMENT_ARRAY_BUFFER");
    }

    private static final SparseArray<String> BUFFER_DRAW_HINT_KEY_NAME_MAPPING = new SparseArray<String>();
    static {
        BUFFER_DRAW_HINT_KEY_NAME_MAPPING.append(GLES20.GL_STATIC_DRAW, "GL_STATIC_DRAW");
        BUFFER_DRAW_HINT_KEY_NAME_MAPPING.append(GLES20.GL_DYNAMIC_DRAW, "GL_DYNAMIC_DRAW");
        BUFFER_DRAW_HINT_KEY_NAME_MAPPING.append(GLES20.GL_STREAM_DRAW, "GL_STREAM_DRAW");
    }

    private static final SparseArray<String> TEXTURE_MIN_MAG_FILTER_KEY_NAME_MAPPING = new SparseArray<String>();
    static {
        TEXTURE_MIN_MAG_FILTER_KEY_NAME_MAPPING.append(GLES20.GL_NEAREST, "GL_NEAREST");
        TEXTURE_MIN_MAG_FILTER_KEY_NAME_MAPPING.append(GLES20.GL_LINEAR, "GL_LINEAR");
        TEXTURE_MIN_MAG_FILTER_KEY_NAME_MAPPING.append(GLES20.GL_NEAREST_MIPMAP_NEAREST, "GL_NEAREST_MIPMAP_NEAREST");
        TEXTURE_MIN_MAG_FILTER_KEY_NAME_MAPPING.append(GLES20.GL_NEAREST_MIPMAP_LINEAR, "GL_NEAREST_MIPMAP_LINEAR");
        TEXTURE_MIN_MAG_FILTER_KEY_NAME_MAPPING.append(GLES20.GL_LINEAR_MIPMAP_NEAREST, "GL_LINEAR_MIPMAP_NEAREST");
        TEXTURE_MIN_MAG_FILTER_KEY_NAME_MAPPING.append(GLES20.GL_LINEAR_MIPMAP_LINEAR, "GL_LINEAR_MIPMAP_LINEAR");
    }

    private static final SparseArray<String> TEXTURE_S_T_PARAMETER_KEY_NAME_MAPPING = new SparseArray<String>();
    static {
        TEXTURE_S_T_PARAMETER_KEY_NAME_MAPPING.append(GLES20.GL_CLAMP_TO_EDGE, "GL_CLAMP_TO_EDGE");
        TEXTURE_S_T_PARAMETER_KEY_NAME_MAPPING.append(GLES20.GL_MIRRORED_REPEAT, "GL_MIRRORED_REPEAT");
        TEXTURE_S_T_PARAMETER_KEY_NAME_MAPPING.append(GLES20.GL_REPEAT, "GL_REPEAT");
    }

    private static final SparseArray<String> SHADER_TYPE_KEY_NAME_MAPPING = new SparseArray<String>();
    static {
        SHADER_TYPE_KEY_NAME_MAPPING.append(GLES20.GL_VERTEX_SHADER, "GL_VERTEX_SHADER");
        SHADER_TYPE_KEY_NAME_MAPPING.append(GLES20.GL_FRAGMENT_SHADER, "GL_FRAGMENT_SHADER");
    }

    /**
     * Stays null until the first isExtensionSupported call that gets a non-null extension string.
     * After that it is never refreshed, so it reflects the context that was current at that first
     * call.
     */
    private static Set<String> EXTENSIONS = null;

    // Utility class, no instantiation
    private WSIGLUtils() {
    }

    /**
     * Compiles the source as a vertex shader. A null or empty source throws
     * IllegalArgumentException before any GL object is created.
     */
    public static int createVertexShader(final String vertexShaderSource) throws IllegalArgumentException {
        return createShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER);
    }

    /**
     * Fragment counterpart of createVertexShader. An empty source throws the same unchecked
     * IllegalArgumentException.
     */
    public static int createFragmentShader(final String fragmentShaderSource) {
        return createShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER);
    }

    public static String getGlErrorName(final int errorCode) {
        return ERROR_CODE_ERROR_NAME_MAPPING.get(errorCode);
    }

    public static String getBufferTypeName(final int bufferTypeKey) {
        return BUFFER_TYPE_KEY_NAME_MAPPING.get(bufferTypeKey);
    }

    public static String getBufferDrawHintName(final int drawHintKey) {
        return BUFFER_DRAW_HINT_KEY_NAME_MAPPING.get(drawHintKey);
    }

    public static String getGlVertexDataTypeName(final int glDataTypeKey) {
        return VERTEX_ATTR_ARR_DATA_TYPE_KEY_NAME_MAPPING.get(glDataTypeKey);
    }

    public static String getTextureMinMagFilterName(final int textureMinMagFilterKey) {
        return TEXTURE_MIN_MAG_FILTER_KEY_NAME_MAPPING.get(textureMinMagFilterKey);
    }

    public static String getTextureSTParameterName(final int textureSTParameterKey) {
        return TEXTURE_S_T_PARAMETER_KEY_NAME_MAPPING.get(textureSTParameterKey);
    }

    public static String getShaderTypeName(final int shaderTypeKey) {
        return SHADER_TYPE_KEY_NAME_MAPPING.get(shaderTypeKey);
    }

    // Rounds x up to the nearest power of two by smearing the highest set bit downwards
    public static int getNextPowerOfTwo(final int x) {
        // Example: x = 5 starts as 4 (binary 100). The shifts copy the top bit into every lower
        // bit, giving 111 = 7, and adding 1 returns 8. Subtracting 1 first keeps exact powers
        // unchanged: 8 becomes 7, then 8 again.
        int nextPowerOfTwo = x - 1;

        nextPowerOfTwo |= nextPowerOfTwo >> 1;
        nextPowerOfTwo |= nextPowerOfTwo >> 2;
        nextPowerOfTwo |= nextPowerOfTwo >> 4;
        nextPowerOfTwo |= nextPowerOfTwo >> 8;
        nextPowerOfTwo |= nextPowerOfTwo >> 16;

        // An input of 0 returns 0, and inputs from 2^30 + 1 upward wrap to Integer.MIN_VALUE.
        return nextPowerOfTwo + 1;
    }

    /**
     * Reads one pending GL error and logs it with the caller's tag, message, error name and
     * errorSource, but only when MapConfigInfo.DEBUG is set. errorSource is joined by string
     * concatenation, so null prints as "null".
     */
    public static void checkGLError(final String tag, final String message, final Object errorSource) {
        // glGetError runs even when DEBUG is off, so the error flag it returns is cleared either
        // way. Other recorded errors remain for later calls.
        final int errorCode = GLES20.glGetError();

        if (errorCode != GLES20.GL_NO_ERROR && MapConfigInfo.DEBUG) {
            Log.e(tag, message + "; GL error [" + getGlErrorName(errorCode)
                    + "]; " + errorSource);
        }
    }

    public static boolean isExtensionSupported(final String extensionName) {
        // The first call queries GL_EXTENSIONS, which needs a current context. A null result
        // throws and leaves the cache null, so the next call queries again.
        if(EXTENSIONS == null) {
            final String extensionsString = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            if(extensionsString == null) {
                checkGLError(TAG, "isExtensionSupported :: Failed to query GL extensions", null);
                throw new IllegalArgumentException("Failed to query GL extensions");
            } else {
                // The extension string is space-separated. Splitting on a single space into a
                // HashSet makes contains() match whole tokens only, so a prefix of a name does not
                // match.
                EXTENSIONS = new HashSet<String>(Arrays.asList(extensionsString.split(" ")));
            }
        }
        return EXTENSIONS.contains(extensionName);
    }

    private static int createShader(final String shaderSource, final int shaderType) throws IllegalArgumentException {
        // Checked before glCreateShader, so an empty source never allocates a shader object.
        throwEmptyShaderSourceExceptionIfNecessary(shaderSource);
        final int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, shaderSource);
        GLES20.glCompileShader(shader);

        // Only one GL error is read here. In debug mode the log adds the shader type name and the
        // shader's info log.
        final int errorCode = GLES20.glGetError();
        if(errorCode != GLES20.GL_NO_ERROR && MapConfigInfo.DEBUG) {
            Log.e(TAG,
                    "createShader :: type = " + shaderType + " [" + getShaderTypeName(shaderType)
                            + "]; GL error [" + getGlErrorName(errorCode)
                            + "], info log [" + GLES20.glGetShaderInfoLog(shader) + "]");
        }

        // The handle is returned whether or not an error was seen; the check above only logs.
        return shader;
    }

    /**
     * TextUtils.isEmpty treats both null and a zero-length string as empty.
     */
    private static void throwEmptyShaderSourceExceptionIfNecessary(final String shaderSource) throws IllegalArgumentException {
        if(TextUtils.isEmpty(shaderSource)) {
            throw new IllegalArgumentException("Shader source is empty");
        }
    }
}
