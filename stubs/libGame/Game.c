/*
 * Stand-in for libGame, the native game engine that GameActivity loads with
 * System.loadLibrary("Game"). It is no engine: each function answers one `native` method that the
 * Java side calls, prints "Class.method(arguments)" on one line through System.out (so the lines
 * keep their order with the app's own output) and returns nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[2048];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);

	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
			(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

#define FN(cls, name) JNIEXPORT void JNICALL Java_com_valmenix_Library_##cls##_##name
#define NOARGS(cls, name) FN(cls, name)(JNIEnv *env, jobject self) { say(env, #cls "." #name "()"); }
#define BOOL(b) ((b) ? "true" : "false")

/* Up to five string arguments, each printed as "text" or null. */
static void sayStrings(JNIEnv *env, const char *call, int count, jstring *args)
{
	char line[2048];
	int n = snprintf(line, sizeof line, "%s(", call);
	for (int i = 0; i < count && n < (int) sizeof line; i++)
	{
		const char *s = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
		n += snprintf(line + n, sizeof line - n, s ? "%s\"%s\"" : "%snull", i ? ", " : "", s);
		if (s)
			(*env)->ReleaseStringUTFChars(env, args[i], s);
	}
	say(env, "%s)", line);
}

NOARGS(Sound, nativeSoundCallBack)
NOARGS(Sound, nativeSoundMusicEndCallBack)
NOARGS(TextToImage, nativeTextToImageCallBack)
NOARGS(FileManager, nativeInit)
NOARGS(StaticFunc, nativeInit)
NOARGS(FileDownloader, nativeInit)
NOARGS(DefaultFunction, nativeDefaultFunctionInit)
NOARGS(DefaultFunction, nativeDeviceInfoInit)
NOARGS(WebDialog, nativeInit)
NOARGS(WebDialog, nativeShow)
NOARGS(WebDialog, nativeDisable)
NOARGS(PolicyWebDialog, nativeInit)
NOARGS(PolicyWebDialog, nativeShow)
NOARGS(PolicyWebDialog, nativeDisable)
NOARGS(InAppPurchaseManager, nativePurchaseCallbackRestore)
NOARGS(InAppPurchaseManager, nativePurchaseCallbackFailure)
NOARGS(GoogleApiHelper, nativeInitialize)
NOARGS(GoogleApiHelper, nativeSignInSuccessCallback)
NOARGS(GoogleApiHelper, nativeSignInCancelCallback)
NOARGS(GoogleApiHelper, nativeIncreaseAchievementCallback)
NOARGS(GoogleApiHelper, nativeSubmitScoreCallback)
NOARGS(GameGLSurfaceView, nativeSurfaceCreated)
NOARGS(GameGLSurfaceView, nativeDrawFrame)
NOARGS(GameGLSurfaceView, nativePause)
NOARGS(GameGLSurfaceView, nativeResume)
NOARGS(GameGLSurfaceView, nativeBack)
NOARGS(GameGLSurfaceView, nativeDestroy)

FN(GameGLSurfaceView, nativeSurfaceChanged)(JNIEnv *env, jobject self, jint width, jint height)
{
	say(env, "GameGLSurfaceView.nativeSurfaceChanged(%d, %d)", width, height);
}

FN(InAppPurchaseManager, nativePurchaseInit)(JNIEnv *env, jobject self, jint storeType)
{
	say(env, "InAppPurchaseManager.nativePurchaseInit(%d)", storeType);
}

FN(InAppPurchaseManager, nativePurchaseCallbackSuccess)(JNIEnv *env, jobject self, jstring orderID,
		jstring productID, jstring originPurchase, jstring receipt, jstring time)
{
	jstring args[] = { orderID, productID, originPurchase, receipt, time };
	sayStrings(env, "InAppPurchaseManager.nativePurchaseCallbackSuccess", 5, args);
}

FN(GoogleApiHelper, nativeSignInErrorCallback)(JNIEnv *env, jobject self, jint error)
{
	say(env, "GoogleApiHelper.nativeSignInErrorCallback(%d)", error);
}

FN(WebDialog, nativeLoading)(JNIEnv *env, jobject self, jboolean isLoading)
{
	say(env, "WebDialog.nativeLoading(%s)", BOOL(isLoading));
}

FN(PolicyWebDialog, nativeLoading)(JNIEnv *env, jobject self, jint agreementType, jboolean isLoading)
{
	say(env, "PolicyWebDialog.nativeLoading(%d, %s)", agreementType, BOOL(isLoading));
}

FN(FileDownloader, nativeImageDownloadCallback)(JNIEnv *env, jobject self, jint id, jboolean complete)
{
	say(env, "FileDownloader.nativeImageDownloadCallback(%d, %s)", id, BOOL(complete));
}

FN(DefaultFunction, nativeDefaultAdComplete)(JNIEnv *env, jobject self, jboolean complete)
{
	say(env, "DefaultFunction.nativeDefaultAdComplete(%s)", BOOL(complete));
}

FN(GcmHelper, nativeRegistrationId)(JNIEnv *env, jobject self, jstring registrationId)
{
	sayStrings(env, "GcmHelper.nativeRegistrationId", 1, &registrationId);
}
