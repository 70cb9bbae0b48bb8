/*
 * Stand-in for the cpu-features library behind DeviceInfo (libcpuinfo.so): the answers are
 * computed from the compiler's target (AndroidCpuFamily numbers: ARM 1, X86 2).
 */
#include <jni.h>

#if defined(__arm__) || defined(__aarch64__)
#define CPU_FAMILY 1
#elif defined(__i386__) || defined(__x86_64__)
#define CPU_FAMILY 2
#else
#define CPU_FAMILY 0
#endif

#if defined(__ARM_NEON) || defined(__ARM_NEON__)
#define HAS_NEON JNI_TRUE
#else
#define HAS_NEON JNI_FALSE
#endif

JNIEXPORT jboolean JNICALL Java_com_privolio_extensions_device_DeviceInfo_nativeCpuFamilyIsArm(JNIEnv *env, jclass self)
{
    return CPU_FAMILY == 1 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_privolio_extensions_device_DeviceInfo_nativeAndroid_1getCpuFamily(JNIEnv *env, jclass self)
{
    return CPU_FAMILY;
}

JNIEXPORT jboolean JNICALL Java_com_privolio_extensions_device_DeviceInfo_nativeIsNeonSupported(JNIEnv *env, jclass self)
{
    return HAS_NEON;
}
