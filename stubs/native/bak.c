/*
 * Stand-in for the game's native code (libbak.so, not rebuilt): every `native` method of the Java
 * sources except DeviceInfo's reports one line "<Class>.<method>(<arguments>)" through
 * android.util.Log with the tag "native".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

typedef struct { char text[8192]; size_t len; int args; } Line;

static void put(Line *l, const char *s)
{
    size_t n = strlen(s);
    if (l->len + n >= sizeof(l->text)) n = sizeof(l->text) - 1 - l->len;
    memcpy(l->text + l->len, s, n);
    l->len += n;
    l->text[l->len] = 0;
}

static void arg(Line *l, const char *s)
{
    if (l->args++) put(l, ",");
    put(l, s);
}

static void putString(JNIEnv *env, Line *l, jstring s)
{
    if (s == NULL) { arg(l, "null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    arg(l, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void report(JNIEnv *env, Line *l)
{
    put(l, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, l->text));
}

#define BEGIN(name) Line l = { {0}, 0, 0 }; char num[64]; (void) num; put(&l, name "(");
#define S(v) putString(env, &l, v);
#define I(v) snprintf(num, sizeof num, "%d", (int) (v)); arg(&l, num);
#define F(v) snprintf(num, sizeof num, "%g", (double) (v)); arg(&l, num);
#define Z(v) arg(&l, (v) ? "true" : "false");
#define END report(env, &l);

JNIEXPORT void JNICALL Java_com_privolio_extensions_ExtensionsManager_nativeConfigurationChanged(JNIEnv *env, jclass self)
{ BEGIN("ExtensionsManager.nativeConfigurationChanged")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_ExtensionsManager_nativeHandleOpenUrl(JNIEnv *env, jclass self, jstring url)
{ BEGIN("ExtensionsManager.nativeHandleOpenUrl") S(url) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_ExtensionsManager_nativeSetWritablePaths(JNIEnv *env, jclass self, jstring dataPath, jstring filesPath, jstring cachePath, jstring extPath, jstring obbPath)
{ BEGIN("ExtensionsManager.nativeSetWritablePaths") S(dataPath) S(filesPath) S(cachePath) S(extPath) S(obbPath) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_ExtensionsManager_setUpBreakpad(JNIEnv *env, jobject self, jstring minVersion)
{ BEGIN("ExtensionsManager.setUpBreakpad") S(minVersion) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_helpers_NativeHelper_nativeAlertBtnClicked(JNIEnv *env, jclass self, jint buttonIndex)
{ BEGIN("NativeHelper.nativeAlertBtnClicked") I(buttonIndex) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_helpers_NativeHelper_nativeTextViewBtnClicked(JNIEnv *env, jclass self)
{ BEGIN("NativeHelper.nativeTextViewBtnClicked")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_gui_webview_WebViewWindow_nativeOpenUrlOnClose(JNIEnv *env, jclass self)
{ BEGIN("WebViewWindow.nativeOpenUrlOnClose")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_gui_webview_WebViewWindow_nativeOpenUrlOnOpen(JNIEnv *env, jclass self)
{ BEGIN("WebViewWindow.nativeOpenUrlOnOpen")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_nodes_VideoLayerView_nativeNotifyVideoPlaybackEnd(JNIEnv *env, jclass self)
{ BEGIN("VideoLayerView.nativeNotifyVideoPlaybackEnd")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_fb_FacebookManager_nativeFbAddToFriendsList(JNIEnv *env, jclass self, jstring fbuid, jstring name, jstring link, jstring gender, jstring lastname, jstring firstname, jstring picture, jint isLast)
{ BEGIN("FacebookManager.nativeFbAddToFriendsList") S(fbuid) S(name) S(link) S(gender) S(lastname) S(firstname) S(picture) I(isLast) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_fb_FacebookManager_nativeFbOnInviteDone(JNIEnv *env, jclass self)
{ BEGIN("FacebookManager.nativeFbOnInviteDone")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_fb_FacebookManager_nativeFbOnInviteCancel(JNIEnv *env, jclass self)
{ BEGIN("FacebookManager.nativeFbOnInviteCancel")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_fb_FacebookManager_nativeFbOnAuthorized(JNIEnv *env, jclass self)
{ BEGIN("FacebookManager.nativeFbOnAuthorized")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_fb_FacebookManager_nativeFbOnNotAuthorized(JNIEnv *env, jclass self)
{ BEGIN("FacebookManager.nativeFbOnNotAuthorized")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_fb_FacebookManager_nativeFbOnPostSuccess(JNIEnv *env, jclass self)
{ BEGIN("FacebookManager.nativeFbOnPostSuccess")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_fb_FacebookManager_nativeFbOnPostFailed(JNIEnv *env, jclass self)
{ BEGIN("FacebookManager.nativeFbOnPostFailed")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_vk_VkontakteManager_nativeVkOnAuthorized(JNIEnv *env, jclass self)
{ BEGIN("VkontakteManager.nativeVkOnAuthorized")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_vk_VkontakteManager_nativeVkOnNotAuthorized(JNIEnv *env, jclass self)
{ BEGIN("VkontakteManager.nativeVkOnNotAuthorized")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_vk_VkontakteManager_nativeVkOnPostPictureSuccess(JNIEnv *env, jclass self)
{ BEGIN("VkontakteManager.nativeVkOnPostPictureSuccess")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_vk_VkontakteManager_nativeVkOnPostMessageSuccess(JNIEnv *env, jclass self)
{ BEGIN("VkontakteManager.nativeVkOnPostMessageSuccess")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_vk_VkontakteManager_nativeVkOnPostFailed(JNIEnv *env, jclass self)
{ BEGIN("VkontakteManager.nativeVkOnPostFailed")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_tw_TwitterManager_nativeTwOnAuthorized(JNIEnv *env, jclass self)
{ BEGIN("TwitterManager.nativeTwOnAuthorized")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_tw_TwitterManager_nativeTwOnNotAuthorized(JNIEnv *env, jclass self)
{ BEGIN("TwitterManager.nativeTwOnNotAuthorized")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_tw_TwitterManager_nativeTwOnPostPictureSuccess(JNIEnv *env, jclass self)
{ BEGIN("TwitterManager.nativeTwOnPostPictureSuccess")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_tw_TwitterManager_nativeTwOnPostMessageSuccess(JNIEnv *env, jclass self)
{ BEGIN("TwitterManager.nativeTwOnPostMessageSuccess")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_social_tw_TwitterManager_nativeTwOnPostFailed(JNIEnv *env, jclass self)
{ BEGIN("TwitterManager.nativeTwOnPostFailed")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_advertisements_FyberManager_nativeFyberOnRequestComplete(JNIEnv *env, jclass self, jboolean result)
{ BEGIN("FyberManager.nativeFyberOnRequestComplete") Z(result) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_advertisements_FyberManager_nativeFyberOnRequestFail(JNIEnv *env, jclass self)
{ BEGIN("FyberManager.nativeFyberOnRequestFail")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_advertisements_FyberManager_nativeFyberOnVideoComplete(JNIEnv *env, jclass self)
{ BEGIN("FyberManager.nativeFyberOnVideoComplete")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_advertisements_FyberManager_nativeFyberOnVideoFail(JNIEnv *env, jclass self, jboolean userFailed)
{ BEGIN("FyberManager.nativeFyberOnVideoFail") Z(userFailed) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_advertisements_FyberManager_nativeFyberOnOfferwallComplete(JNIEnv *env, jclass self)
{ BEGIN("FyberManager.nativeFyberOnOfferwallComplete")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_insightcenter_ICManager_nativeICOnHide(JNIEnv *env, jclass self)
{ BEGIN("ICManager.nativeICOnHide")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_insightcenter_ICManager_nativeICOnShow(JNIEnv *env, jclass self)
{ BEGIN("ICManager.nativeICOnShow")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_insightcenter_ICManager_nativeICOnUserReward(JNIEnv *env, jclass self, jstring item, jint amount)
{ BEGIN("ICManager.nativeICOnUserReward") S(item) I(amount) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_billing_BillingInterface_nativeBillingOnRequestProductsSuccess(JNIEnv *env, jclass self)
{ BEGIN("BillingInterface.nativeBillingOnRequestProductsSuccess")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_billing_BillingInterface_nativeBillingOnRequestProductsFail(JNIEnv *env, jclass self, jstring msg)
{ BEGIN("BillingInterface.nativeBillingOnRequestProductsFail") S(msg) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_billing_BillingInterface_nativeBillingOnGotProductSuccess(JNIEnv *env, jclass self, jstring id, jstring name, jstring description, jfloat price, jstring currencyCode, jstring symbol)
{ BEGIN("BillingInterface.nativeBillingOnGotProductSuccess") S(id) S(name) S(description) F(price) S(currencyCode) S(symbol) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_billing_BillingInterface_nativeBillingOnGotProductFail(JNIEnv *env, jclass self, jstring id)
{ BEGIN("BillingInterface.nativeBillingOnGotProductFail") S(id) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_billing_BillingInterface_nativeBillingOnSuccessReceipt(JNIEnv *env, jclass self, jstring productId, jstring signature, jstring packageName, jstring purchaseToken, jstring orderId, jint purchaseState)
{ BEGIN("BillingInterface.nativeBillingOnSuccessReceipt") S(productId) S(signature) S(packageName) S(purchaseToken) S(orderId) I(purchaseState) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_billing_BillingInterface_nativeBillingOnSuccess(JNIEnv *env, jclass self, jstring productId, jstring id, jint quantity)
{ BEGIN("BillingInterface.nativeBillingOnSuccess") S(productId) S(id) I(quantity) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_billing_BillingInterface_nativeBillingOnFailed(JNIEnv *env, jclass self, jstring result, jstring id)
{ BEGIN("BillingInterface.nativeBillingOnFailed") S(result) S(id) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_billing_BillingInterface_nativeBillingOnProcess(JNIEnv *env, jclass self, jstring msg)
{ BEGIN("BillingInterface.nativeBillingOnProcess") S(msg) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_billing_BillingInterface_nativeBillingOnCanceled(JNIEnv *env, jclass self, jstring msg)
{ BEGIN("BillingInterface.nativeBillingOnCanceled") S(msg) END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_gamecenter_GCManager_nativeOnGCAuthorized(JNIEnv *env, jclass self)
{ BEGIN("GCManager.nativeOnGCAuthorized")  END }

JNIEXPORT void JNICALL Java_com_privolio_extensions_network_gamecenter_GCManager_nativeOnGCNotAuthorized(JNIEnv *env, jclass self)
{ BEGIN("GCManager.nativeOnGCNotAuthorized")  END }
