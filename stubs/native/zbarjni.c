/*
 * Stand-in for ZBar's JNI library (libzbarjni) that the barcode scanner's net.sourceforge.zbar
 * classes load: the real one exists only as Android builds. Only the functions the scanner view
 * (me.dm7.barcodescanner.zbar.ZBarScannerView) calls: it keeps images, scanners with their
 * enabled symbologies, and their results as the Java classes expect; decoding a grey (Y800) frame
 * is handed to net.sourceforge.zbar.ZBarStandIn (stubs/android), which reads it with ZXing.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct symbol_set symbol_set;

typedef struct symbol {
    int type;
    jbyte *data;
    jsize length;
    symbol_set *set;
    struct symbol *next;
} symbol;

/* Freed when neither the scanner, a Java SymbolSet nor a Java Symbol holds it. */
struct symbol_set {
    int refs;
    int count;
    symbol *first;
};

typedef struct {
    int width, height;
    int crop[4];
    char format[5];
    jbyte *data;
    jsize length;
} image;

#define SYMBOLOGIES 256
typedef struct {
    unsigned char enabled[SYMBOLOGIES];
    symbol_set *results;
} scanner;

/* The symbol types ZBar decodes (net.sourceforge.zbar.Symbol). */
static const int TYPES[] = {8, 9, 10, 12, 13, 14, 25, 34, 35, 38, 39, 57, 64, 93, 128};
#define NTYPES ((int) (sizeof TYPES / sizeof TYPES[0]))
#define ZBAR_CFG_ENABLE 0

static jfieldID image_peer, scanner_peer, set_peer, symbol_peer;

static void set_ref(symbol_set *set, int delta) {
    if (!set || (set->refs += delta) > 0) return;
    for (symbol *s = set->first, *next; s; s = next) {
        next = s->next;
        free(s->data);
        free(s);
    }
    free(set);
}

static void *peer(JNIEnv *env, jobject obj, jfieldID field) {
    return (void *) (intptr_t) (*env)->GetLongField(env, obj, field);
}

/* Image */

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Image_init(JNIEnv *env, jclass cls) {
    image_peer = (*env)->GetFieldID(env, cls, "peer", "J");
}

JNIEXPORT jlong JNICALL Java_net_sourceforge_zbar_Image_create(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(image));
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Image_destroy(JNIEnv *env, jobject self, jlong p) {
    image *img = (image *) (intptr_t) p;
    free(img->data);
    free(img);
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Image_setSize__II(JNIEnv *env, jobject self, jint w, jint h) {
    image *img = peer(env, self, image_peer);
    img->width = w < 0 ? 0 : w;
    img->height = h < 0 ? 0 : h;
    img->crop[0] = img->crop[1] = 0;
    img->crop[2] = img->width;
    img->crop[3] = img->height;
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Image_setFormat(JNIEnv *env, jobject self, jstring format) {
    image *img = peer(env, self, image_peer);
    const char *f = (*env)->GetStringUTFChars(env, format, NULL);
    strncpy(img->format, f, 4);
    img->format[4] = 0;
    (*env)->ReleaseStringUTFChars(env, format, f);
}

/* Kept within the image, as ZBar clips it. */
JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Image_setCrop__IIII(JNIEnv *env, jobject self,
        jint x, jint y, jint w, jint h) {
    image *img = peer(env, self, image_peer);
    if (x < 0) { w += x; x = 0; }
    if (y < 0) { h += y; y = 0; }
    if (x > img->width) x = img->width;
    if (y > img->height) y = img->height;
    if (w < 0) w = 0;
    if (h < 0) h = 0;
    if (x + w > img->width) w = img->width - x;
    if (y + h > img->height) h = img->height - y;
    img->crop[0] = x; img->crop[1] = y; img->crop[2] = w; img->crop[3] = h;
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Image_setData___3B(JNIEnv *env, jobject self, jbyteArray data) {
    image *img = peer(env, self, image_peer);
    free(img->data);
    img->length = data ? (*env)->GetArrayLength(env, data) : 0;
    img->data = malloc(img->length ? img->length : 1);
    if (data) (*env)->GetByteArrayRegion(env, data, 0, img->length, img->data);
}

/* ImageScanner */

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_ImageScanner_init(JNIEnv *env, jclass cls) {
    scanner_peer = (*env)->GetFieldID(env, cls, "peer", "J");
}

JNIEXPORT jlong JNICALL Java_net_sourceforge_zbar_ImageScanner_create(JNIEnv *env, jobject self) {
    scanner *s = calloc(1, sizeof(scanner));
    for (int i = 0; i < NTYPES; i++) s->enabled[TYPES[i]] = 1;
    s->enabled[10] = s->enabled[14] = 0; /* ISBN-10/13: off unless asked for, as in ZBar */
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_ImageScanner_destroy(JNIEnv *env, jobject self, jlong p) {
    scanner *s = (scanner *) (intptr_t) p;
    set_ref(s->results, -1);
    free(s);
}

/* Symbology 0 sets all of them; of the settings only "enable" changes what a scan looks for. */
JNIEXPORT void JNICALL Java_net_sourceforge_zbar_ImageScanner_setConfig(JNIEnv *env, jobject self,
        jint symbology, jint config, jint value) {
    scanner *s = peer(env, self, scanner_peer);
    if (symbology < 0 || symbology >= SYMBOLOGIES) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                         "unknown symbology");
        return;
    }
    if (config != ZBAR_CFG_ENABLE) return;
    for (int i = 0; i < NTYPES; i++) {
        if (symbology == 0 || symbology == TYPES[i]) s->enabled[TYPES[i]] = value != 0;
    }
}

/* The number of symbols found, or -1 for an image ZBar can't scan (not grey, data too short). */
JNIEXPORT jint JNICALL Java_net_sourceforge_zbar_ImageScanner_scanImage(JNIEnv *env, jobject self, jobject jimage) {
    scanner *s = peer(env, self, scanner_peer);
    image *img = peer(env, jimage, image_peer);
    if ((strcmp(img->format, "Y800") && strcmp(img->format, "GREY")) || !img->data
            || img->length < (jsize) img->width * img->height) {
        return -1;
    }
    int enabled[NTYPES], n = 0;
    for (int i = 0; i < NTYPES; i++) {
        if (s->enabled[TYPES[i]]) enabled[n++] = TYPES[i];
    }
    jclass cls = (*env)->FindClass(env, "net/sourceforge/zbar/ZBarStandIn");
    if (!cls) return -1;
    jmethodID scan = (*env)->GetStaticMethodID(env, cls, "scan", "([BIIIIII[I)[Lnet/sourceforge/zbar/ZBarStandIn$Decoded;");
    jclass decodedCls = (*env)->FindClass(env, "net/sourceforge/zbar/ZBarStandIn$Decoded");
    jfieldID typeField = (*env)->GetFieldID(env, decodedCls, "type", "I");
    jfieldID dataField = (*env)->GetFieldID(env, decodedCls, "data", "[B");
    jbyteArray grey = (*env)->NewByteArray(env, img->width * img->height);
    (*env)->SetByteArrayRegion(env, grey, 0, img->width * img->height, img->data);
    jintArray types = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, types, 0, n, enabled);
    jobjectArray found = (*env)->CallStaticObjectMethod(env, cls, scan, grey, img->width, img->height,
            img->crop[0], img->crop[1], img->crop[2], img->crop[3], types);
    if ((*env)->ExceptionCheck(env)) return -1;

    symbol_set *set = calloc(1, sizeof(symbol_set));
    set->refs = 1;
    symbol **tail = &set->first;
    jsize count = (*env)->GetArrayLength(env, found);
    for (jsize i = 0; i < count; i++) {
        jobject decoded = (*env)->GetObjectArrayElement(env, found, i);
        jbyteArray bytes = (*env)->GetObjectField(env, decoded, dataField);
        symbol *sym = calloc(1, sizeof(symbol));
        sym->type = (*env)->GetIntField(env, decoded, typeField);
        sym->length = (*env)->GetArrayLength(env, bytes);
        sym->data = malloc(sym->length + 1);
        (*env)->GetByteArrayRegion(env, bytes, 0, sym->length, sym->data);
        sym->data[sym->length] = 0;
        sym->set = set;
        *tail = sym;
        tail = &sym->next;
        set->count++;
        (*env)->DeleteLocalRef(env, bytes);
        (*env)->DeleteLocalRef(env, decoded);
    }
    set_ref(s->results, -1);
    s->results = set;
    return set->count;
}

JNIEXPORT jlong JNICALL Java_net_sourceforge_zbar_ImageScanner_getResults(JNIEnv *env, jobject self, jlong p) {
    scanner *s = (scanner *) (intptr_t) p;
    set_ref(s->results, 1);
    return (jlong) (intptr_t) s->results;
}

/* SymbolSet */

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_SymbolSet_init(JNIEnv *env, jclass cls) {
    set_peer = (*env)->GetFieldID(env, cls, "peer", "J");
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_SymbolSet_destroy(JNIEnv *env, jobject self, jlong p) {
    set_ref((symbol_set *) (intptr_t) p, -1);
}

JNIEXPORT jint JNICALL Java_net_sourceforge_zbar_SymbolSet_size(JNIEnv *env, jobject self) {
    symbol_set *set = peer(env, self, set_peer);
    return set ? set->count : 0;
}

/* Each Java Symbol holds its set. */
JNIEXPORT jlong JNICALL Java_net_sourceforge_zbar_SymbolSet_firstSymbol(JNIEnv *env, jobject self, jlong p) {
    symbol_set *set = (symbol_set *) (intptr_t) p;
    if (!set || !set->first) return 0;
    set_ref(set, 1);
    return (jlong) (intptr_t) set->first;
}

/* Symbol */

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Symbol_init(JNIEnv *env, jclass cls) {
    symbol_peer = (*env)->GetFieldID(env, cls, "peer", "J");
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Symbol_destroy(JNIEnv *env, jobject self, jlong p) {
    set_ref(((symbol *) (intptr_t) p)->set, -1);
}

JNIEXPORT jint JNICALL Java_net_sourceforge_zbar_Symbol_getType(JNIEnv *env, jobject self, jlong p) {
    return ((symbol *) (intptr_t) p)->type;
}

JNIEXPORT jbyteArray JNICALL Java_net_sourceforge_zbar_Symbol_getDataBytes(JNIEnv *env, jobject self) {
    symbol *sym = peer(env, self, symbol_peer);
    jbyteArray bytes = (*env)->NewByteArray(env, sym->length);
    (*env)->SetByteArrayRegion(env, bytes, 0, sym->length, sym->data);
    return bytes;
}

JNIEXPORT jstring JNICALL Java_net_sourceforge_zbar_Symbol_getData(JNIEnv *env, jobject self) {
    symbol *sym = peer(env, self, symbol_peer);
    return (*env)->NewStringUTF(env, (const char *) sym->data);
}

JNIEXPORT jlong JNICALL Java_net_sourceforge_zbar_Symbol_next(JNIEnv *env, jobject self) {
    symbol *sym = peer(env, self, symbol_peer);
    if (!sym->next) return 0;
    set_ref(sym->set, 1);
    return (jlong) (intptr_t) sym->next;
}
