/*
 * Stand-in for libfuse, the game's native renderer and engine, which is not rebuilt here. It holds
 * the ten natives that the Java side declares: nativeInit starts a new game, a touch of state 4
 * (Back) makes the next nativeUpdate return false so that the activity finishes, nativeSoundFill
 * leaves silence, and the others do nothing. It draws nothing and prints nothing.
 */
#include <jni.h>

static volatile int quit;

JNIEXPORT void JNICALL Java_com_fg_zw_plastiland_full_FuseActivity_nativeInit(JNIEnv *env, jclass cls, jstring apk, jstring files, jint width, jint height) { quit = 0; }
JNIEXPORT void JNICALL Java_com_fg_zw_plastiland_full_FuseActivity_nativeResume(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_fg_zw_plastiland_full_FuseActivity_nativePause(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_fg_zw_plastiland_full_FuseActivity_nativeFree(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_fg_zw_plastiland_full_FuseActivity_nativeSoundFill(JNIEnv *env, jclass cls, jshortArray buffer)
{
	jsize n = (*env)->GetArrayLength(env, buffer);
	jshort *samples = (*env)->GetShortArrayElements(env, buffer, NULL);
	for (jsize i = 0; i < n; i++)
		samples[i] = 0;
	(*env)->ReleaseShortArrayElements(env, buffer, samples, 0);
}

JNIEXPORT void JNICALL Java_com_fg_zw_plastiland_full_FuseGLSurfaceView_nativeTouch(JNIEnv *env, jclass cls, jint id, jint x, jint y, jint action)
{
	if (action == 4)
		quit = 1;
}

JNIEXPORT void JNICALL Java_com_fg_zw_plastiland_full_FuseRenderer_nativeReset(JNIEnv *env, jclass cls) {}
JNIEXPORT jboolean JNICALL Java_com_fg_zw_plastiland_full_FuseRenderer_nativeUpdate(JNIEnv *env, jclass cls) { return quit ? JNI_FALSE : JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_fg_zw_plastiland_full_FuseRenderer_nativeRender(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_fg_zw_plastiland_full_FuseRenderer_nativeResize(JNIEnv *env, jclass cls, jint w, jint h) {}
