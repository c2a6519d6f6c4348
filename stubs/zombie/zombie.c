/*
 * Stand-in for libZombie, the native game library (engine, rules, renderer) that is not part of
 * this repository. It implements every native method of PlatformWrapper with its exact signature,
 * draws nothing, runs no game rules and calls no Java method. Each call prints one line, e.g.
 * `Zombie: onEditTextReturn("abc")`, to standard output, or appends it to the file named by the
 * setting ZOMBIE_LOG when that is set. getUrlText(id) answers the setting ZOMBIE_URL_<id>.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

/* How many HttpConnection slots ConnectionManager opens. */
#define ZOMBIE_CONNECTION_NUM 2

#define FN(name) Java_com_veldevo_undeadfactory_PlatformWrapper_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *out = NULL;
static char downloadDir[4096] = "";

static void say(const char *fmt, ...) {
    va_list ap;
    pthread_mutex_lock(&lock);
    if (out == NULL) {
        const char *path = getenv("ZOMBIE_LOG");
        out = (path != NULL && path[0] != '\0') ? fopen(path, "a") : NULL;
        if (out == NULL) out = stdout;
    }
    fputs("Zombie: ", out);
    va_start(ap, fmt);
    vfprintf(out, fmt, ap);
    va_end(ap);
    fputc('\n', out);
    fflush(out);
    pthread_mutex_unlock(&lock);
}

/* Copies a Java string into buf (empty for null) and answers buf. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
    buf[0] = '\0';
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

#define STR(var, s) char var[8192]; text(env, s, var, sizeof var)
#define B(b) ((b) ? "true" : "false")

static void plain(const char *name) { say("%s()", name); }

JNIEXPORT void JNICALL FN(setAssetManager)(JNIEnv *env, jclass c, jobject m) { say("setAssetManager(%s)", m ? "AssetManager" : "null"); }
JNIEXPORT void JNICALL FN(setEnv)(JNIEnv *env, jclass c) { plain("setEnv"); }
JNIEXPORT void JNICALL FN(Render)(JNIEnv *env, jclass c) { plain("Render"); }
JNIEXPORT void JNICALL FN(Swap)(JNIEnv *env, jclass c) { plain("Swap"); }
JNIEXPORT void JNICALL FN(Update)(JNIEnv *env, jclass c, jfloat elapsed, jboolean ticked, jint action, jint pointer,
        jfloat x, jfloat y, jfloat scale, jint pointerMax, jfloat ax, jfloat ay) {
    say("Update(%g, %s, %d, %d, %g, %g, %g, %d, %g, %g)", elapsed, B(ticked), action, pointer, x, y, scale, pointerMax, ax, ay);
}
JNIEXPORT void JNICALL FN(onCreate)(JNIEnv *env, jclass c, jobject view) { say("onCreate(%s)", view ? "RootView" : "null"); }
JNIEXPORT void JNICALL FN(onSurfaceFirstChanged)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d, jstring e,
        jstring f, jstring download, jint x, jint y, jint w, jint h, jint pw, jint ph,
        jint iw, jint ih, jboolean gles3, jboolean lowMemory) {
    STR(sa, a); STR(sb, b); STR(sd, d); STR(se, e); STR(sf, f);
    char dir[sizeof downloadDir];
    text(env, download, dir, sizeof dir);
    pthread_mutex_lock(&lock);
    snprintf(downloadDir, sizeof downloadDir, "%s", dir);
    pthread_mutex_unlock(&lock);
    say("onSurfaceFirstChanged(\"%s\", \"%s\", \"%s\", \"%s\", \"%s\", \"%s\", %d, %d, %d, %d, %d, %d, %d, %d, %s, %s)",
        sa, sb, sd, se, sf, dir, x, y, w, h, pw, ph, iw, ih, B(gles3), B(lowMemory));
}
JNIEXPORT void JNICALL FN(onSurfaceChanged)(JNIEnv *env, jclass c, jint x, jint y, jint w, jint h, jint pw, jint ph, jint iw, jint ih) {
    say("onSurfaceChanged(%d, %d, %d, %d, %d, %d, %d, %d)", x, y, w, h, pw, ph, iw, ih);
}
JNIEXPORT void JNICALL FN(onResume)(JNIEnv *env, jclass c) { plain("onResume"); }
JNIEXPORT void JNICALL FN(onPause)(JNIEnv *env, jclass c) { plain("onPause"); }
JNIEXPORT void JNICALL FN(onStop)(JNIEnv *env, jclass c) { plain("onStop"); }
JNIEXPORT void JNICALL FN(onRestart)(JNIEnv *env, jclass c) { plain("onRestart"); }
JNIEXPORT void JNICALL FN(onDestroy)(JNIEnv *env, jclass c) { plain("onDestroy"); }
JNIEXPORT void JNICALL FN(onBeforeScreenRotate)(JNIEnv *env, jclass c) { plain("onBeforeScreenRotate"); }
JNIEXPORT void JNICALL FN(onScreenRotated)(JNIEnv *env, jclass c, jint o) { say("onScreenRotated(%d)", o); }
JNIEXPORT jboolean JNICALL FN(isScreenRotatable)(JNIEnv *env, jclass c) { plain("isScreenRotatable"); return JNI_TRUE; }
JNIEXPORT void JNICALL FN(onBackPressed)(JNIEnv *env, jclass c) { plain("onBackPressed"); }
JNIEXPORT void JNICALL FN(onDetectedRootedDevice)(JNIEnv *env, jclass c) { plain("onDetectedRootedDevice"); }
JNIEXPORT void JNICALL FN(onDetectedADBEnable)(JNIEnv *env, jclass c) { plain("onDetectedADBEnable"); }
JNIEXPORT jint JNICALL FN(getUserID)(JNIEnv *env, jclass c) { plain("getUserID"); return 0; }
JNIEXPORT void JNICALL FN(onTimeChanged)(JNIEnv *env, jclass c) { plain("onTimeChanged"); }
JNIEXPORT void JNICALL FN(onRenderStart)(JNIEnv *env, jclass c) { plain("onRenderStart"); }
JNIEXPORT void JNICALL FN(onEditTextReturn)(JNIEnv *env, jclass c, jstring s) { STR(t, s); say("onEditTextReturn(\"%s\")", t); }
JNIEXPORT void JNICALL FN(showToast)(JNIEnv *env, jclass c, jstring s) { STR(t, s); say("showToast(\"%s\")", t); }
JNIEXPORT void JNICALL FN(onLoadSoundVillageFinished)(JNIEnv *env, jclass c) { plain("onLoadSoundVillageFinished"); }
JNIEXPORT void JNICALL FN(onRunAsync)(JNIEnv *env, jclass c, jlong id) { say("onRunAsync(%lld)", (long long) id); }
JNIEXPORT void JNICALL FN(onGetItemPrices)(JNIEnv *env, jclass c, jstring s) { STR(t, s); say("onGetItemPrices(\"%s\")", t); }
JNIEXPORT void JNICALL FN(onBillingSuccess)(JNIEnv *env, jclass c, jint code, jboolean consume, jint quantity) {
    say("onBillingSuccess(%d, %s, %d)", code, B(consume), quantity);
}
JNIEXPORT void JNICALL FN(onBillingFailure)(JNIEnv *env, jclass c, jint code) { say("onBillingFailure(%d)", code); }
JNIEXPORT void JNICALL FN(onNoticeUnconsumedBillingItem)(JNIEnv *env, jclass c) { plain("onNoticeUnconsumedBillingItem"); }
JNIEXPORT void JNICALL FN(onSnsFailed)(JNIEnv *env, jclass c) { plain("onSnsFailed"); }
JNIEXPORT void JNICALL FN(onSnsLoginChange)(JNIEnv *env, jclass c, jstring s) { STR(t, s); say("onSnsLoginChange(\"%s\")", t); }
JNIEXPORT void JNICALL FN(onGcmApnsRegistrationKeyReturn)(JNIEnv *env, jclass c, jstring s) { STR(t, s); say("onGcmApnsRegistrationKeyReturn(\"%s\")", t); }
JNIEXPORT void JNICALL FN(onRewardedVideoAdRequest)(JNIEnv *env, jclass c) { plain("onRewardedVideoAdRequest"); }
JNIEXPORT void JNICALL FN(onCancelVideoAdRequest)(JNIEnv *env, jclass c, jint failed) { say("onCancelVideoAdRequest(%d)", failed); }
JNIEXPORT void JNICALL FN(onAddConsumedItem)(JNIEnv *env, jclass c, jint item, jint quantity) { say("onAddConsumedItem(%d, %d)", item, quantity); }
JNIEXPORT void JNICALL FN(onAddManifactureItem)(JNIEnv *env, jclass c, jint item, jint quantity) { say("onAddManifactureItem(%d, %d)", item, quantity); }
JNIEXPORT void JNICALL FN(setInviteCode)(JNIEnv *env, jclass c, jstring s) { STR(t, s); say("setInviteCode(\"%s\")", t); }
JNIEXPORT void JNICALL FN(onLinkageAccountSignInComplete)(JNIEnv *env, jclass c, jstring s, jint code) {
    STR(t, s); say("onLinkageAccountSignInComplete(\"%s\", %d)", t, code);
}
JNIEXPORT void JNICALL FN(onLinkageAccountSignInFailed)(JNIEnv *env, jclass c, jint i) { say("onLinkageAccountSignInFailed(%d)", i); }
JNIEXPORT void JNICALL FN(onLinkageAccountSignOutComplete)(JNIEnv *env, jclass c, jint uid, jint flag) { say("onLinkageAccountSignOutComplete(%d, %d)", uid, flag); }
JNIEXPORT void JNICALL FN(onParallelPreLoads)(JNIEnv *env, jclass c) { plain("onParallelPreLoads"); }
JNIEXPORT void JNICALL FN(onLoadBGMFinished)(JNIEnv *env, jclass c) { plain("onLoadBGMFinished"); }
JNIEXPORT void JNICALL FN(onLoadSoundBattleFinished)(JNIEnv *env, jclass c) { plain("onLoadSoundBattleFinished"); }
JNIEXPORT jboolean JNICALL FN(parseTableJSON)(JNIEnv *env, jclass c, jstring s, jboolean update) {
    STR(t, s); say("parseTableJSON(\"%s\", %s)", t, B(update)); return JNI_TRUE;
}
JNIEXPORT void JNICALL FN(onParallelPostLoads)(JNIEnv *env, jclass c) { plain("onParallelPostLoads"); }
JNIEXPORT void JNICALL FN(onConnectionFinished)(JNIEnv *env, jclass c, jint type, jint ret, jstring s, jint index) {
    STR(t, s); say("onConnectionFinished(%d, %d, \"%s\", %d)", type, ret, t, index);
}
JNIEXPORT void JNICALL FN(readMasterTableData)(JNIEnv *env, jclass c, jint id) { say("readMasterTableData(%d)", id); }
JNIEXPORT void JNICALL FN(onParallelSpineLoads)(JNIEnv *env, jclass c) { plain("onParallelSpineLoads"); }
JNIEXPORT void JNICALL FN(onGlobalChatNotified)(JNIEnv *env, jclass c, jstring s) { STR(t, s); say("onGlobalChatNotified(\"%s\")", t); }
JNIEXPORT void JNICALL FN(onClanChatNotified)(JNIEnv *env, jclass c, jstring s) { STR(t, s); say("onClanChatNotified(\"%s\")", t); }
JNIEXPORT jint JNICALL FN(getAccountCode)(JNIEnv *env, jclass c) { plain("getAccountCode"); return 0; }
JNIEXPORT jboolean JNICALL FN(updateCRC)(JNIEnv *env, jclass c, jstring s) { STR(t, s); say("updateCRC(\"%s\")", t); return JNI_TRUE; }
JNIEXPORT jint JNICALL FN(GetConnectionNum)(JNIEnv *env, jclass c) { plain("GetConnectionNum"); return ZOMBIE_CONNECTION_NUM; }

/* The name under the download directory that onSurfaceFirstChanged received. */
JNIEXPORT jstring JNICALL FN(getFilePath)(JNIEnv *env, jclass c, jstring s) {
    char path[sizeof downloadDir + 8192];
    STR(name, s);
    pthread_mutex_lock(&lock);
    snprintf(path, sizeof path, "%s/%s", downloadDir, name);
    pthread_mutex_unlock(&lock);
    say("getFilePath(\"%s\")", name);
    return (*env)->NewStringUTF(env, path);
}

/* The URL for this id from the setting ZOMBIE_URL_<id>, or empty text. */
JNIEXPORT jstring JNICALL FN(getUrlText)(JNIEnv *env, jclass c, jint id) {
    char key[32];
    snprintf(key, sizeof key, "ZOMBIE_URL_%d", id);
    const char *url = getenv(key);
    say("getUrlText(%d)", id);
    return (*env)->NewStringUTF(env, url != NULL ? url : "");
}

/* Writes the bytes under the URL's last path segment in the download directory, at rangeStart
 * for a ranged part (the whole file otherwise), and answers whether the write succeeded. */
JNIEXPORT jboolean JNICALL FN(saveResource)(JNIEnv *env, jclass c, jstring jurl, jint type, jbyteArray data, jint length,
        jint rangeStart, jint rangeEnd, jint total, jint slot) {
    char path[sizeof downloadDir + 8192];
    STR(url, jurl);
    jsize size = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    say("saveResource(\"%s\", %d, [%d bytes], %d, %d, %d, %d, %d)", url, type, (int) size, length, rangeStart, rangeEnd, total, slot);

    char *end = strpbrk(url, "?#");
    if (end != NULL) *end = '\0';
    const char *name = strrchr(url, '/');
    name = name != NULL ? name + 1 : url;
    if (data == NULL || name[0] == '\0' || length < 0 || length > size) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    snprintf(path, sizeof path, "%s/%s", downloadDir, name);
    pthread_mutex_unlock(&lock);

    struct stat st;
    FILE *f = fopen(path, (rangeStart > 0 && stat(path, &st) == 0) ? "r+b" : "wb");
    if (f == NULL) return JNI_FALSE;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int ok = (rangeStart <= 0 || fseek(f, rangeStart, SEEK_SET) == 0)
            && fwrite(bytes, 1, (size_t) length, f) == (size_t) length;
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    ok = (fclose(f) == 0) && ok;
    return ok ? JNI_TRUE : JNI_FALSE;
}
