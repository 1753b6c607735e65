/*
 * Stand-in for the game's native engine, basic_lib. It exports every native method of
 * com.welberex.GameView and prints each call with its arguments on System.out, one line
 * "engine: name(arg, arg, ...)" a call (floats %.1f, doubles %.2f, arrays [a, b]). It keeps no
 * game logic and returns plain values: 0, false, null arrays, and the id back as a purchase name.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define TEXT_SIZE 1024

static void say(JNIEnv *env, const char *format, ...)
{
	char line[4 * TEXT_SIZE] = "engine: ";
	va_list args;
	va_start(args, format);
	vsnprintf(line + strlen(line), sizeof(line) - strlen(line), format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static const char *text(JNIEnv *env, jstring value, char *buffer)
{
	if (value == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(buffer, TEXT_SIZE, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return buffer;
}

static const char *texts(JNIEnv *env, jobjectArray values, char *buffer)
{
	char item[TEXT_SIZE];
	if (values == NULL)
		return "null";
	strcpy(buffer, "[");
	jsize count = (*env)->GetArrayLength(env, values);
	for (jsize i = 0; i < count; i++)
	{
		const char *value = text(env, (jstring)(*env)->GetObjectArrayElement(env, values, i), item);
		snprintf(buffer + strlen(buffer), TEXT_SIZE - strlen(buffer), "%s%s", i ? ", " : "", value);
	}
	snprintf(buffer + strlen(buffer), TEXT_SIZE - strlen(buffer), "]");
	return buffer;
}

#define ENGINE(ret, name) JNIEXPORT ret JNICALL Java_com_welberex_GameView_##name

ENGINE(void, nativeInit)(JNIEnv *env, jobject view, jstring language, jstring dataFolder, jstring userDataDir,
	jint platformType, jint textureCompressionType, jstring glExtensions, jobjectArray supportedFeatures)
{
	char a[TEXT_SIZE], b[TEXT_SIZE], c[TEXT_SIZE], d[TEXT_SIZE], e[TEXT_SIZE];
	say(env, "nativeInit(%s, %s, %s, %d, %d, %s, %s)", text(env, language, a), text(env, dataFolder, b),
		text(env, userDataDir, c), platformType, textureCompressionType, text(env, glExtensions, d),
		texts(env, supportedFeatures, e));
}

ENGINE(void, nativeContextLost)(JNIEnv *env, jobject view) { say(env, "nativeContextLost()"); }
ENGINE(void, nativeUpdate)(JNIEnv *env, jobject view) { say(env, "nativeUpdate()"); }
ENGINE(void, nativeInitGL)(JNIEnv *env, jobject view) { say(env, "nativeInitGL()"); }
ENGINE(void, nativeOnPause)(JNIEnv *env, jobject view) { say(env, "nativeOnPause()"); }
ENGINE(void, nativeOnResume)(JNIEnv *env, jobject view) { say(env, "nativeOnResume()"); }
ENGINE(void, nativeClearTouchTracks)(JNIEnv *env, jobject view) { say(env, "nativeClearTouchTracks()"); }
ENGINE(void, nativeOnRewardComplete)(JNIEnv *env, jobject view) { say(env, "nativeOnRewardComplete()"); }
ENGINE(void, nativeShutdown)(JNIEnv *env, jobject view) { say(env, "nativeShutdown()"); }

ENGINE(void, nativeResize)(JNIEnv *env, jobject view, jint width, jint height, jint resWidth, jint resHeight)
{
	say(env, "nativeResize(%d, %d, %d, %d)", width, height, resWidth, resHeight);
}

ENGINE(void, nativeOnTouchEvent)(JNIEnv *env, jobject view, jint action, jfloat x, jfloat y, jint pointerIndex)
{
	say(env, "nativeOnTouchEvent(%d, %.1f, %.1f, %d)", action, x, y, pointerIndex);
}

ENGINE(void, nativeOnTextEdited)(JNIEnv *env, jobject view, jstring value)
{
	char a[TEXT_SIZE];
	say(env, "nativeOnTextEdited(%s)", text(env, value, a));
}

ENGINE(void, nativeOnKeyEvent)(JNIEnv *env, jobject view, jint action, jint keyCode, jint unicodeChar)
{
	say(env, "nativeOnKeyEvent(%d, %d, %d)", action, keyCode, unicodeChar);
}

ENGINE(jint, nativeOnBackKeyPressed)(JNIEnv *env, jobject view, jboolean defaultHandler)
{
	say(env, "nativeOnBackKeyPressed(%s)", defaultHandler ? "true" : "false");
	return 0;
}

ENGINE(void, nativeOnSubmitAchievement)(JNIEnv *env, jobject view, jstring achievement, jboolean isSucceed)
{
	char a[TEXT_SIZE];
	say(env, "nativeOnSubmitAchievement(%s, %s)", text(env, achievement, a), isSucceed ? "true" : "false");
}

ENGINE(void, nativeOnSubmitHighscore)(JNIEnv *env, jobject view, jint value, jstring leaderboard, jboolean isSucceed)
{
	char a[TEXT_SIZE];
	say(env, "nativeOnSubmitHighscore(%d, %s, %s)", value, text(env, leaderboard, a), isSucceed ? "true" : "false");
}

ENGINE(jint, nativeOnRetrieveScore)(JNIEnv *env, jobject view, jdoubleArray values)
{
	say(env, "nativeOnRetrieveScore(%d values)", values ? (*env)->GetArrayLength(env, values) : 0);
	return 0;
}

ENGINE(jstring, nativeGetProfileName)(JNIEnv *env, jobject view)
{
	say(env, "nativeGetProfileName()");
	return (*env)->NewStringUTF(env, "");
}

ENGINE(void, nativeOnFacebookFriendlist)(JNIEnv *env, jobject view, jobjectArray names, jobjectArray ids)
{
	char a[TEXT_SIZE], b[TEXT_SIZE];
	say(env, "nativeOnFacebookFriendlist(%s, %s)", texts(env, names, a), texts(env, ids, b));
}

ENGINE(void, nativeFacebookUserpicResponse)(JNIEnv *env, jobject view, jstring userId, jstring path)
{
	char a[TEXT_SIZE], b[TEXT_SIZE];
	say(env, "nativeFacebookUserpicResponse(%s, %s)", text(env, userId, a), text(env, path, b));
}

ENGINE(void, nativeGraphApiResponse)(JNIEnv *env, jobject view, jstring path, jstring response)
{
	char a[TEXT_SIZE], b[TEXT_SIZE];
	say(env, "nativeGraphApiResponse(%s, %s)", text(env, path, a), text(env, response, b));
}

ENGINE(void, nativeOnPurchase)(JNIEnv *env, jobject view, jint what, jstring param, jint purchase, jstring receipt)
{
	char a[TEXT_SIZE], b[TEXT_SIZE];
	say(env, "nativeOnPurchase(%d, %s, %d, %s)", what, text(env, param, a), purchase, text(env, receipt, b));
}

ENGINE(jstring, nativeGetPurchaseNameById)(JNIEnv *env, jobject view, jstring purchaseId)
{
	char a[TEXT_SIZE];
	say(env, "nativeGetPurchaseNameById(%s)", text(env, purchaseId, a));
	return purchaseId;
}

ENGINE(void, nativeOnRestoreTransactionResponse)(JNIEnv *env, jobject view, jint what)
{
	say(env, "nativeOnRestoreTransactionResponse(%d)", what);
}

ENGINE(jint, nativeOnGlobalTimestamp)(JNIEnv *env, jobject view, jlong timestamp)
{
	say(env, "nativeOnGlobalTimestamp(%lld)", (long long)timestamp);
	return 0;
}

ENGINE(void, nativeOnRated)(JNIEnv *env, jobject view, jint what) { say(env, "nativeOnRated(%d)", what); }

ENGINE(void, nativeOnReward)(JNIEnv *env, jobject view, jlong value)
{
	say(env, "nativeOnReward(%lld)", (long long)value);
}

ENGINE(void, nativeOnSponsorpayFeatures)(JNIEnv *env, jobject view, jint resultCode, jobjectArray features)
{
	char a[TEXT_SIZE];
	say(env, "nativeOnSponsorpayFeatures(%d, %s)", resultCode, texts(env, features, a));
}

ENGINE(void, nativeOnSponsorpayCurrency)(JNIEnv *env, jobject view, jint resultCode, jstring id, jdouble currency)
{
	char a[TEXT_SIZE];
	say(env, "nativeOnSponsorpayCurrency(%d, %s, %.2f)", resultCode, text(env, id, a), currency);
}

ENGINE(void, nativeOnSponsorpayOffers)(JNIEnv *env, jobject view, jint resultCode, jstring offers)
{
	char a[TEXT_SIZE];
	say(env, "nativeOnSponsorpayOffers(%d, %s)", resultCode, text(env, offers, a));
}
