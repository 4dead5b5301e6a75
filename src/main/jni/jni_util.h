/*
 * Helpers shared by the JNI bridges: each bridge defines CLS (IVCP, SDP or VCIL) before it
 * includes this file, and the macros below write its natives of the common shapes.
 */
#ifndef JNI_UTIL_H
#define JNI_UTIL_H

#include <jni.h>
#include <stdbool.h>
#include <stdint.h>
#include <string.h>

#define BAD_ARG 268435457

#define JNI_NAME2(cls, name) Java_mrm_##cls##_##name
#define JNI_NAME(cls, name) JNI_NAME2(cls, name)
#define JNI(name, ...) JNIEXPORT jint JNICALL JNI_NAME(CLS, name)(JNIEnv *env, jobject obj, ##__VA_ARGS__)

/* name() calls c() */
#define CALL0(name, c) JNI(name) { return c(); }
/* name(jt v) calls c(v) */
#define SET1(name, c, jt) JNI(name, jt v) { return c(v); }
/* name(jint id, jt v) calls c(id, v) */
#define SETX(name, c, jt) JNI(name, jint id, jt v) { return c(id, v); }
/* name(jt[] out) calls c(&v) and puts v into out[0] */
#define GET1(name, c, ct, K, jt) JNI(name, jt##Array a) \
	{ ct v = 0; int ret = a ? c(&v) : BAD_ARG; \
	if (ret == 0) { (*env)->Set##K##ArrayRegion(env, a, 0, 1, &(jt){ v }); } return ret; }
/* name(jint id, jt[] out) calls c(id, &v) and puts v into out[0] */
#define GETX(name, c, ct, K, jt) JNI(name, jint id, jt##Array a) \
	{ ct v = 0; int ret = a ? c(id, &v) : BAD_ARG; \
	if (ret == 0) { (*env)->Set##K##ArrayRegion(env, a, 0, 1, &(jt){ v }); } return ret; }
#define GETZ(name, c) GET1(name, c, bool, Boolean, jboolean)
#define GETI(name, c) GET1(name, c, int, Int, jint)
#define GETF(name, c) GET1(name, c, float, Float, jfloat)
#define GETB(name, c) GET1(name, c, uint8_t, Byte, jbyte)
/* name(jbyte[] out) calls c(s) and copies the string s, NUL-terminated, into out */
#define STR(name, c) JNI(name, jbyteArray a) \
	{ char s[64] = ""; int ret = a ? c(s) : BAD_ARG; \
	if (ret == 0) { put_string(env, a, s); } return ret; }

static inline void put_string(JNIEnv *env, jbyteArray a, const char *s)
{
	jsize len = (*env)->GetArrayLength(env, a);
	jsize n = (jsize)strlen(s);

	if (len == 0)
		return;
	if (n > len - 1)
		n = len - 1;
	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)s);
	(*env)->SetByteArrayRegion(env, a, n, 1, &(jbyte){ 0 });
}

static inline jfieldID field(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
}

/* Field accessors of the mrm.define objects, by field name. */
#define GET_FIELD(o, K, name, sig) (*env)->Get##K##Field(env, o, field(env, o, name, sig))
#define SET_FIELD(o, K, name, sig, v) (*env)->Set##K##Field(env, o, field(env, o, name, sig), v)
#define GET_INT(o, name) GET_FIELD(o, Int, name, "I")
#define SET_INT(o, name, v) SET_FIELD(o, Int, name, "I", v)
#define GET_BYTE(o, name) GET_FIELD(o, Byte, name, "B")
#define SET_BYTE(o, name, v) SET_FIELD(o, Byte, name, "B", v)

/*
 * Inside a function copy(env, o, m, to_java): copies the field f of a C struct m and its
 * mrm.define object o, to the object when to_java, else to the struct.
 */
#define COPY(K, sig, f) do { if (to_java) SET_FIELD(o, K, #f, sig, m->f); else m->f = GET_FIELD(o, K, #f, sig); } while (0)
#define COPY_BYTE(f) COPY(Byte, "B", f)
#define COPY_INT(f) COPY(Int, "I", f)
/* name(o) calls c(&m) and copies m into the object o */
#define GET_STRUCT(name, c, type, copy) JNI(name, jobject o) \
	{ struct type m; int ret = o ? c(&m) : BAD_ARG; \
	if (ret == 0) { copy(env, o, &m, true); } return ret; }
/* name(o) copies the object o into m and calls c(&m) */
#define SET_STRUCT(name, c, type, copy) JNI(name, jobject o) \
	{ struct type m = { 0 }; if (!o) { return BAD_ARG; } \
	copy(env, o, &m, false); return c(&m); }

/* Copies at most n bytes between the byte[] field name of o and buf; gives the count copied. */
static inline int byte_field(JNIEnv *env, jobject o, const char *name, uint8_t *buf, int n, bool set)
{
	jbyteArray a = (jbyteArray)GET_FIELD(o, Object, name, "[B");
	jsize len = a ? (*env)->GetArrayLength(env, a) : 0;

	if (n > len)
		n = len;
	if (n <= 0)
		return 0;
	if (set)
		(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)buf);
	else
		(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)buf);
	return n;
}

/*
 * Keeps what an event callback needs: the VM, a global ref of the object that registered and
 * the method to call on it.
 */
struct callback {
	JavaVM *vm;
	jobject obj;
	jmethodID method;
};

/* Keeps obj and its method name; a null obj clears the callback. Call it while the device calls none. */
static inline void callback_set(JNIEnv *env, struct callback *cb, jobject obj, const char *name, const char *sig)
{
	if (cb->obj)
		(*env)->DeleteGlobalRef(env, cb->obj);
	(*env)->GetJavaVM(env, &cb->vm);
	cb->obj = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
	if (obj)
		cb->method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
}

/* The JNIEnv of this thread, attaching it when the device's own thread calls; *attached tells. */
static inline JNIEnv *callback_env(struct callback *cb, bool *attached)
{
	JNIEnv *env = NULL;

	*attached = false;
	if (!cb->obj)
		return NULL;
	if ((*cb->vm)->GetEnv(cb->vm, (void **)&env, JNI_VERSION_1_6) == JNI_EDETACHED) {
		if ((*cb->vm)->AttachCurrentThreadAsDaemon(cb->vm, (void **)&env, NULL) != JNI_OK)
			return NULL;
		*attached = true;
	}
	return env;
}

static inline void callback_done(struct callback *cb, JNIEnv *env, bool attached)
{
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
	if (attached)
		(*cb->vm)->DetachCurrentThread(cb->vm);
}

#endif
