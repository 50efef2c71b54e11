/*
 * Stand-in for the map's native OpenGL renderer library "glrenderer", which
 * com.belronor.android.framework.utils.opengl.view.WSINativeGLRenderer loads with
 * System.loadLibrary("glrenderer"). The renderer is not rebuilt: this library only exports the JNI
 * functions that WSINativeGLRenderer, WSIJniHelper and WSIWindParticlesMapOverlayImpl declare as
 * native, so the map's GL layer and the wind particles overlay can be created and driven. Nothing
 * is drawn: every function does nothing, and the two that make a native instance return handle 0,
 * which the Java side only passes back.
 *
 * Built by the Maven build (pom.xml, antrun in process-classes) with gcc into
 * target/native/libglrenderer.so; see README.md, "Native stand-in".
 */
#include <jni.h>

/* ---------------- com.belronor.android.framework.utils.opengl.view.WSINativeGLRenderer ---------------- */

JNIEXPORT jlong JNICALL
Java_com_belronor_android_framework_utils_opengl_view_WSINativeGLRenderer_newNativeInstance(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_utils_opengl_view_WSINativeGLRenderer_deleteNativeInstance(JNIEnv *env, jobject self,
		jlong handle)
{
}

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_utils_opengl_view_WSINativeGLRenderer_surfaceCreated(JNIEnv *env, jobject self,
		jlong handle)
{
}

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_utils_opengl_view_WSINativeGLRenderer_surfaceChanged(JNIEnv *env, jobject self,
		jlong handle, jint width, jint height)
{
}

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_utils_opengl_view_WSINativeGLRenderer_surfaceLost(JNIEnv *env, jobject self,
		jlong handle)
{
}

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_utils_opengl_view_WSINativeGLRenderer_drawFrame(JNIEnv *env, jobject self,
		jlong handle, jlong advance)
{
}

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_utils_opengl_view_WSINativeGLRenderer_addDrawable(JNIEnv *env, jobject self,
		jlong handle, jlong nativeDrawable)
{
}

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_utils_opengl_view_WSINativeGLRenderer_removeDrawable(JNIEnv *env, jobject self,
		jlong handle, jlong nativeDrawable)
{
}

/* ---------------- com.belronor.android.framework.utils.opengl.view.WSIJniHelper ---------------- */

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_utils_opengl_view_WSIJniHelper_initNativeInstance(JNIEnv *env, jobject self)
{
}

/* ---------------- com.belronor.android.framework.map.overlay.WSIWindParticlesMapOverlayImpl ---------------- */

JNIEXPORT jlong JNICALL
Java_com_belronor_android_framework_map_overlay_WSIWindParticlesMapOverlayImpl_newNativeInstance(JNIEnv *env, jobject self,
		jint particlesCount, jfloat particleRadius)
{
	return 0;
}

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_map_overlay_WSIWindParticlesMapOverlayImpl_deleteNativeInstance(JNIEnv *env, jobject self,
		jlong handle)
{
}

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_map_overlay_WSIWindParticlesMapOverlayImpl_onViewportChanged(JNIEnv *env, jobject self,
		jlong handle, jdouble southLatitude, jdouble southLongitude, jdouble northLatitude, jdouble northLongitude,
		jint outputWidth, jint outputHeight)
{
}

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_map_overlay_WSIWindParticlesMapOverlayImpl_onRenderingStateChanged(JNIEnv *env, jobject self,
		jlong handle, jboolean renderingStateSuspended)
{
}

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_map_overlay_WSIWindParticlesMapOverlayImpl_setUVImage(JNIEnv *env, jobject self,
		jlong handle, jobject uvImage)
{
}

JNIEXPORT void JNICALL
Java_com_belronor_android_framework_map_overlay_WSIWindParticlesMapOverlayImpl_setColorPattern(JNIEnv *env, jobject self,
		jlong handle, jfloatArray speedColors)
{
}
