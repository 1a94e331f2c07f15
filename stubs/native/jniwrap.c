/*
 * Stand-in for the native side of the native-call runtime (com.jniwrapper): opens libraries, finds
 * symbols, calls an address through libffi with every argument one machine word, keeps errno for
 * LastError, and gives the Java side native memory.
 */
#include <dlfcn.h>
#include <errno.h>
#include <ffi.h>
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static __thread int last_error;

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Library_open(JNIEnv *env, jclass c, jstring name)
{
	const char *path = (*env)->GetStringUTFChars(env, name, NULL);
	void *handle = dlopen(path, RTLD_NOW | RTLD_LOCAL);
	(*env)->ReleaseStringUTFChars(env, name, path);
	return (jlong)handle;
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Library_find(JNIEnv *env, jclass c, jlong handle, jstring name)
{
	const char *symbol = (*env)->GetStringUTFChars(env, name, NULL);
	void *address = dlsym((void *)handle, symbol);
	(*env)->ReleaseStringUTFChars(env, name, symbol);
	return (jlong)address;
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Function_call(JNIEnv *env, jclass c, jlong address, jlongArray words)
{
	jsize count = (*env)->GetArrayLength(env, words);
	jlong values[count + 1];
	void *arguments[count + 1];
	ffi_type *types[count + 1];
	(*env)->GetLongArrayRegion(env, words, 0, count, values);
	for (jsize i = 0; i < count; i++) {
		types[i] = &ffi_type_sint64;
		arguments[i] = &values[i];
	}
	ffi_cif cif;
	ffi_arg result = 0;
	if (ffi_prep_cif(&cif, FFI_DEFAULT_ABI, count, &ffi_type_sint64, types) != FFI_OK)
		return 0;
	errno = last_error;
	ffi_call(&cif, FFI_FN(address), &result, arguments);
	last_error = errno;
	return (jlong)result;
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Parameter_allocate(JNIEnv *env, jclass c, jint length)
{
	return (jlong)calloc(1, length > 0 ? length : 1);
}

JNIEXPORT void JNICALL Java_com_jniwrapper_Parameter_free(JNIEnv *env, jclass c, jlong address)
{
	free((void *)address);
}

JNIEXPORT void JNICALL Java_com_jniwrapper_Parameter_read(JNIEnv *env, jclass c, jlong address, jbyteArray bytes)
{
	(*env)->SetByteArrayRegion(env, bytes, 0, (*env)->GetArrayLength(env, bytes), (jbyte *)address);
}

JNIEXPORT void JNICALL Java_com_jniwrapper_Parameter_write(JNIEnv *env, jclass c, jlong address, jbyteArray bytes)
{
	(*env)->GetByteArrayRegion(env, bytes, 0, (*env)->GetArrayLength(env, bytes), (jbyte *)address);
}

JNIEXPORT jint JNICALL Java_com_jniwrapper_Parameter_stringLength(JNIEnv *env, jclass c, jlong address)
{
	return strlen((const char *)address);
}

JNIEXPORT jint JNICALL Java_com_jniwrapper_unix_system_LastError_getValue(JNIEnv *env, jclass c)
{
	return last_error;
}

JNIEXPORT void JNICALL Java_com_jniwrapper_unix_system_LastError_setValue(JNIEnv *env, jclass c, jint value)
{
	last_error = value;
}

JNIEXPORT jstring JNICALL Java_com_jniwrapper_unix_system_LastError_getMessage(JNIEnv *env, jclass c)
{
	return (*env)->NewStringUTF(env, strerror(last_error));
}
