/*
 * Stand-in for the native chart renderer library Cgs (libCgs.so / Cgs.dll) behind com.norbevia.cgs,
 * which CGSMain.init loads. The real renderer belongs to another product and is not here.
 * This one renders nothing. It hands out handles (from a counter) for canvases, widgets, properties,
 * rasters and map objects, keeps the values the setters give so the getters return them, counts the
 * data rows a widget gets, and answers drawAsRaster with a blank raster of the canvas size
 * (4 bytes a pixel, no detect areas). Map catalogues and feature lists come back empty.
 * One generic function (call) does all of it. Each JNI method shape (signature) has one small adapter
 * that hands it the arguments; JVMTI lists the native methods of every com.norbevia.cgs class, as
 * the library loads and as later classes are prepared, and each is registered with the adapter of its
 * shape. At a call JVMTI names the method that runs.
 */
#include <jni.h>
#include <jvmti.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jvmtiEnv *ti;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static long last;
static struct kv { struct kv *next; char *k, *v; } *store;

/* The value kept for handle h under name, added empty when asked */
static struct kv *at(long h, const char *name, int add)
{
   char k[9100]; struct kv *p;
   snprintf(k, sizeof k, "%ld.%s", h, name);
   for (p = store; p; p = p->next) if (!strcmp(p->k, k)) return p;
   if (add) { p = calloc(1, sizeof *p); p->k = strdup(k); p->v = strdup(""); p->next = store; store = p; }
   return p;
}
static long num(long h, const char *name) { struct kv *p = at(h, name, 0); return p ? atol(p->v) : 0; }
static void put(long h, const char *name, const char *v) { struct kv *p = at(h, name, 1); free(p->v); p->v = strdup(v); }
static void putn(long h, const char *name, long n) { char b[32]; sprintf(b, "%ld", n); put(h, name, b); }
/* A new handle, on the canvas of its parent (or its own canvas) */
static long obj(long parent) { long n = ++last; putn(n, "Canvas", parent ? num(parent, "Canvas") : n); return n; }

/* Handle getters: the first call for a handle and index makes the child, later calls give it again */
static const char *children = " BaseProp Prop Marker FillRect Waterline Note MapOtherLayer ";

static jvalue call(JNIEnv *env, jvalue *a)
{
   jmethodID m; jlocation loc; char *name, *sig, *p, ty[16], args[8192] = "", key[9000], *v = NULL, rt;
   int n = 0, i; long h, r = 0; struct kv *kv; jvalue out = {0};
   (*ti)->GetFrameLocation(ti, NULL, 0, &m, &loc);
   (*ti)->GetMethodName(ti, m, &name, &sig, NULL);
   for (p = sig + 1; *p != ')'; n++) { ty[n] = *p; while (*p == '[') p++; p = *p == 'L' ? strchr(p, ';') + 1 : p + 1; }
   rt = p[1];
   for (i = 1; i < n; i++)  /* the arguments after the first (the handle) as text */
   {
      char *end = args + strlen(args); size_t room = sizeof args - (end - args); const char *s;
      if (i > 1 && room > 1) *end++ = ',', *end = 0, room--;
      if (ty[i] == 'I' || ty[i] == 'Z') snprintf(end, room, "%ld", (long) a[i].j);
      else if (ty[i] == 'D' || ty[i] == 'F') snprintf(end, room, "%.17g", a[i].d);
      else if (ty[i] == '[') snprintf(end, room, "%d", a[i].l ? (*env)->GetArrayLength(env, a[i].l) : 0);
      else if (a[i].l && (s = (*env)->GetStringUTFChars(env, a[i].l, NULL)))
      { snprintf(end, room, "%s", s); (*env)->ReleaseStringUTFChars(env, a[i].l, s); }
   }
   h = n && ty[0] == 'I' ? (long) a[0].j : 0;
   pthread_mutex_lock(&mu);
   if (!strcmp(name, "jniCreateCanvas") || !strncmp(name, "jniGet", 6) || !strcmp(name, "create"))
   {
      r = obj(0);
      if (*name == 'c') putn(r, "Fields", h);   /* a data row, with its field count */
   }
   else if (!strcmp(name, "createWidget"))
   {
      r = obj(h);
      putn(r, "Type", a[1].j);
      sprintf(key, "Widget(%ld)", num(h, "WidgetCount"));
      putn(h, key, r);
      putn(h, "WidgetCount", num(h, "WidgetCount") + 1);
   }
   else if (!strcmp(name, "addDataRow"))   /* (widget, row, index): counted, its values kept */
   {
      long row = a[1].j, count, f;
      sprintf(key, "DataRowCount(%ld)", (long) a[2].j);
      putn(h, key, (count = num(h, key)) + 1);
      for (f = 0; f < num(row, "Fields"); f++)
      {
         sprintf(key, "ValueAt(%ld)", f);
         if ((kv = at(row, key, 0))) { sprintf(key, "DataValue(%ld,%ld,%ld)", count, f, (long) a[2].j); put(h, key, kv->v); }
      }
   }
   else if (!strcmp(name, "drawAsRaster"))   /* the size is the one set on the canvas's base prop */
   {
      long w = 0, ht = 0;
      if ((kv = at(num(h, "BaseProp"), "Size", 0))) sscanf(kv->v, "%ld,%ld", &w, &ht);
      putn(r = obj(h), "BufferSize", w * ht * 4);
   }
   else if (!strcmp(name, "setDataColumnStringInfo") || !strcmp(name, "setDataColumnNumericInfo"))
   {
      long column = a[1].j, index = a[n - 1].j;   /* (widget, column, dataType, ..., index) */
      sprintf(key, "DataColumnType(%ld,%ld)", column, index);
      putn(h, key, a[2].j);
      sprintf(key, "DataColumnCount(%ld)", index);
      if (num(h, key) <= column) putn(h, key, column + 1);
   }
   else if (!strncmp(name, "add", 3) && rt == 'I') r = obj(h);   /* a new element prop */
   else if (!strncmp(name, "set", 3))
   {
      /* setXxxAt(handle, index, values) keeps the values under Xxx(index), other setters under Xxx */
      if (strlen(name) > 5 && !strcmp(name + strlen(name) - 2, "At"))
      {
         if ((p = strchr(args, ','))) *p++ = 0;
         sprintf(key, "%s(%s)", name + 3, args);
         put(h, key, p ? p : "1");
      }
      else put(h, name + 3, args);
   }
   else if (!strncmp(name, "get", 3) || !strncmp(name, "is", 2))
   {
      char word[256];
      sprintf(key, n > 1 ? "%s(%s)" : "%s", name + (*name == 'g' ? 3 : 2), args);
      snprintf(word, sizeof word, " %s ", name + 3);
      if (!(kv = at(h, key, 0)) && rt == 'I' && strstr(children, word)) putn(h, key, obj(h));
      if ((kv = at(h, key, 0))) v = kv->v;
   }
   switch (rt)
   {
   case 'I': out.i = v ? atol(v) : r; break;
   case 'Z': out.z = v && atol(v); break;
   case 'D': out.d = v ? strtod(v, NULL) : 0; break;
   case 'F': out.f = v ? strtof(v, NULL) : 0; break;
   case 'L': out.l = v ? (*env)->NewStringUTF(env, v) : NULL; break;
   }
   pthread_mutex_unlock(&mu);
   (*ti)->Deallocate(ti, (unsigned char *) name);
   (*ti)->Deallocate(ti, (unsigned char *) sig);
   return out;
}

/* One adapter per shape: X(return type, name, JNI signature, parameters, the arguments for call) */
#define S "Ljava/lang/String;"
#define A "[Ljava/lang/String;"
#define E JNIEnv *env, jclass cls
#define I(x) {.j = x}
#define D(x) {.d = x}
#define L(x) {.l = x}
#define SHAPES(X) \
   X(void, v_, "()V", (E)) \
   X(jint, i_I, "(I)I", (E, jint a), I(a)) \
   X(void, v_I, "(I)V", (E, jint a), I(a)) \
   X(void, v_ID, "(ID)V", (E, jint a, jdouble b), I(a), D(b)) \
   X(jdouble, d_II, "(II)D", (E, jint a, jint b), I(a), I(b)) \
   X(jint, i_II, "(II)I", (E, jint a, jint b), I(a), I(b)) \
   X(jstring, s_II, "(II)" S , (E, jint a, jint b), I(a), I(b)) \
   X(void, v_II, "(II)V", (E, jint a, jint b), I(a), I(b)) \
   X(jboolean, z_II, "(II)Z", (E, jint a, jint b), I(a), I(b)) \
   X(void, v_IID, "(IID)V", (E, jint a, jint b, jdouble c), I(a), I(b), D(c)) \
   X(jint, i_III, "(III)I", (E, jint a, jint b, jint c), I(a), I(b), I(c)) \
   X(jstring, s_III, "(III)" S , (E, jint a, jint b, jint c), I(a), I(b), I(c)) \
   X(void, v_III, "(III)V", (E, jint a, jint b, jint c), I(a), I(b), I(c)) \
   X(jboolean, z_III, "(III)Z", (E, jint a, jint b, jint c), I(a), I(b), I(c)) \
   X(jdouble, d_IIII, "(IIII)D", (E, jint a, jint b, jint c, jint d), I(a), I(b), I(c), I(d)) \
   X(void, v_IIII, "(IIII)V", (E, jint a, jint b, jint c, jint d), I(a), I(b), I(c), I(d)) \
   X(void, v_IIIII, "(IIIII)V", (E, jint a, jint b, jint c, jint d, jint e), I(a), I(b), I(c), I(d), I(e)) \
   X(void, v_IIIIIIII, "(IIIIIIII)V", (E, jint a, jint b, jint c, jint d, jint e, jint f, jint g, jint h), I(a), I(b), I(c), I(d), I(e), I(f), I(g), I(h)) \
   X(void, v_IIIIIIIII, "(IIIIIIIII)V", (E, jint a, jint b, jint c, jint d, jint e, jint f, jint g, jint h, jint i), I(a), I(b), I(c), I(d), I(e), I(f), I(g), I(h), I(i)) \
   X(void, v_IIISIZI, "(III" S "IZI)V", (E, jint a, jint b, jint c, jstring d, jint e, jboolean f, jint g), I(a), I(b), I(c), L(d), I(e), I(f), I(g)) \
   X(void, v_IIISAIIZI, "(III" S A "IIZI)V", (E, jint a, jint b, jint c, jstring d, jobjectArray e, jint f, jint g, jboolean h, jint i), I(a), I(b), I(c), L(d), L(e), I(f), I(g), I(h), I(i)) \
   X(void, v_IIIZIIIIII, "(IIIZIIIIII)V", (E, jint a, jint b, jint c, jboolean d, jint e, jint f, jint g, jint h, jint i, jint j), I(a), I(b), I(c), I(d), I(e), I(f), I(g), I(h), I(i), I(j)) \
   X(void, v_IIS, "(II" S ")V", (E, jint a, jint b, jstring c), I(a), I(b), L(c)) \
   X(void, v_IISI, "(II" S "I)V", (E, jint a, jint b, jstring c, jint d), I(a), I(b), L(c), I(d)) \
   X(void, v_IISSSS, "(II" S S S S ")V", (E, jint a, jint b, jstring c, jstring d, jstring e, jstring f), I(a), I(b), L(c), L(d), L(e), L(f)) \
   X(void, v_IIZI, "(IIZI)V", (E, jint a, jint b, jboolean c, jint d), I(a), I(b), I(c), I(d)) \
   X(void, v_IIZIIIIII, "(IIZIIIIII)V", (E, jint a, jint b, jboolean c, jint d, jint e, jint f, jint g, jint h, jint i), I(a), I(b), I(c), I(d), I(e), I(f), I(g), I(h), I(i)) \
   X(void, v_IS, "(I" S ")V", (E, jint a, jstring b), I(a), L(b)) \
   X(jboolean, z_IS, "(I" S ")Z", (E, jint a, jstring b), I(a), L(b)) \
   X(jint, i_ISS, "(I" S S ")I", (E, jint a, jstring b, jstring c), I(a), L(b), L(c)) \
   X(jfloat, f_ISZZZFZS, "(I" S "ZZZFZ" S ")F", (E, jint a, jstring b, jboolean c, jboolean d, jboolean e, jfloat f, jboolean g, jstring h), I(a), L(b), I(c), I(d), I(e), D(f), I(g), L(h)) \
   X(jint, i_IZ, "(IZ)I", (E, jint a, jboolean b), I(a), I(b)) \
   X(void, v_IZ, "(IZ)V", (E, jint a, jboolean b), I(a), I(b)) \
   X(void, v_IB, "(I[B)V", (E, jint a, jbyteArray b), I(a), L(b)) \
   X(jint, i_S, "(" S ")I", (E, jstring a), L(a)) \
   X(void, v_S, "(" S ")V", (E, jstring a), L(a)) \
   X(jint, i_SSSSSI, "(" S S S S S "I)I", (E, jstring a, jstring b, jstring c, jstring d, jstring e, jint f), L(a), L(b), L(c), L(d), L(e), I(f)) \

#define RET_void(r) (void) r;
#define RET_jint(r) return r.i;
#define RET_jboolean(r) return r.z;
#define RET_jdouble(r) return r.d;
#define RET_jfloat(r) return r.f;
#define RET_jstring(r) return (jstring) r.l;
#define ADAPTER(T, f, s, P, ...) static T f P { jvalue args[] = {{0}, __VA_ARGS__}, r = call(env, args + 1); RET_##T(r) }
#define ENTRY(T, f, s, ...) {s, (void *) f},
SHAPES(ADAPTER)
static struct { const char *sig; void *fn; } shapes[] = { SHAPES(ENTRY) {NULL, NULL} };

/* Registers every native method of a com.norbevia.cgs class with the adapter of its shape */
static void JNICALL prepared(jvmtiEnv *t, JNIEnv *env, jthread thread, jclass k)
{
   char *cs; jint n = 0, i, j, mods; jmethodID *ms; JNINativeMethod nm;
   if ((*ti)->GetClassSignature(ti, k, &cs, NULL)) return;
   if (!strncmp(cs, "Lcom/norbevia/cgs/", 18) && !(*ti)->GetClassMethods(ti, k, &n, &ms))
   {
      for (i = 0; i < n; i++)
      {
         (*ti)->GetMethodModifiers(ti, ms[i], &mods);
         if (!(mods & 0x0100)) continue;   /* ACC_NATIVE */
         (*ti)->GetMethodName(ti, ms[i], &nm.name, &nm.signature, NULL);
         for (j = 0; shapes[j].sig && strcmp(shapes[j].sig, nm.signature); j++);
         if ((nm.fnPtr = shapes[j].fn)) (*env)->RegisterNatives(env, k, &nm, 1);
         else fprintf(stderr, "Cgs stand-in: no adapter for %s.%s%s\n", cs, nm.name, nm.signature);
         (*ti)->Deallocate(ti, (unsigned char *) nm.name);
         (*ti)->Deallocate(ti, (unsigned char *) nm.signature);
      }
      (*ti)->Deallocate(ti, (unsigned char *) ms);
   }
   (*ti)->Deallocate(ti, (unsigned char *) cs);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
   JNIEnv *env; jvmtiEventCallbacks cb; jint n, i; jclass *ks;
   if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) || (*vm)->GetEnv(vm, (void **) &ti, JVMTI_VERSION_1_2)) return JNI_ERR;
   memset(&cb, 0, sizeof cb);
   cb.ClassPrepare = prepared;
   (*ti)->SetEventCallbacks(ti, &cb, sizeof cb);
   (*ti)->SetEventNotificationMode(ti, JVMTI_ENABLE, JVMTI_EVENT_CLASS_PREPARE, NULL);
   (*ti)->GetLoadedClasses(ti, &n, &ks);
   (*env)->EnsureLocalCapacity(env, n);
   for (i = 0; i < n; i++) { prepared(ti, env, NULL, ks[i]); (*env)->DeleteLocalRef(env, ks[i]); }
   (*ti)->Deallocate(ti, (unsigned char *) ks);
   return JNI_VERSION_1_8;
}
