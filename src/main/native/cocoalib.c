/*
 * CocoaLib's natives: the addresses of the Objective-C runtime functions that it calls.
 */
#include <jni.h>

extern void *objc_getClass(const char *name);
extern void *sel_getUid(const char *name);
extern const char *sel_getName(void *sel);
extern void *objc_msgSend(void *self, void *op, ...);
extern void objc_msgSend_stret(void *result, void *self, void *op, ...);

JNIEXPORT jlong JNICALL Java_com_jniwrapper_macosx_cocoa_CocoaLib_getClassAddress(JNIEnv *env, jclass c)
{
	return (jlong)&objc_getClass;
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_macosx_cocoa_CocoaLib_getUIDAddress(JNIEnv *env, jclass c)
{
	return (jlong)&sel_getUid;
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_macosx_cocoa_CocoaLib_getNameAddress(JNIEnv *env, jclass c)
{
	return (jlong)&sel_getName;
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_macosx_cocoa_CocoaLib_msgSendAddress(JNIEnv *env, jclass c)
{
	return (jlong)&objc_msgSend;
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_macosx_cocoa_CocoaLib_msgSendStretAddress(JNIEnv *env, jclass c)
{
	return (jlong)&objc_msgSend_stret;
}
