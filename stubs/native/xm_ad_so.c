/*
 * Stand-in for the native library xm_ad_so that the ad SDK's EncryptUtil loads. It implements the
 * four native methods from their inputs:
 *   EIjSINnHkL()  boot mark: this boot's id (/proc/sys/kernel/random/boot_id);
 *   lDgxpQfjzG()  update mark: the modification time of the system's release file;
 *   XHtdLsPZOw(t) nonce transform: the MD5 hex of the token;
 *   mAxzwUeIER(ctx, keys, values, n)  parameter signature: the MD5 hex of the first n pairs,
 *                 sorted by key, joined as k1=v1&k2=v2.
 * The stand-in servers check signatures the same way (stubs/java/stubs/server/AdSign.java).
 * Built by the Maven build with gcc for the machine it runs on.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <sys/stat.h>

/* MD5 after RFC 1321 */
typedef struct { uint32_t s[4]; uint64_t len; unsigned char buf[64]; size_t n; } md5_ctx;

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
static const int R[64] = {7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
                          5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
                          4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
                          6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21};

static void md5_block(md5_ctx *c, const unsigned char *p) {
    uint32_t w[16], a = c->s[0], b = c->s[1], cc = c->s[2], d = c->s[3];
    for (int i = 0; i < 16; i++)
        w[i] = p[i * 4] | (p[i * 4 + 1] << 8) | (p[i * 4 + 2] << 16) | ((uint32_t) p[i * 4 + 3] << 24);
    for (int i = 0; i < 64; i++) {
        uint32_t f; int g;
        if (i < 16) { f = (b & cc) | (~b & d); g = i; }
        else if (i < 32) { f = (d & b) | (~d & cc); g = (5 * i + 1) % 16; }
        else if (i < 48) { f = b ^ cc ^ d; g = (3 * i + 5) % 16; }
        else { f = cc ^ (b | ~d); g = (7 * i) % 16; }
        uint32_t t = d; d = cc; cc = b;
        uint32_t x = a + f + K[i] + w[g];
        b = b + ((x << R[i]) | (x >> (32 - R[i])));
        a = t;
    }
    c->s[0] += a; c->s[1] += b; c->s[2] += cc; c->s[3] += d;
}

static void md5_init(md5_ctx *c) {
    c->s[0] = 0x67452301; c->s[1] = 0xefcdab89; c->s[2] = 0x98badcfe; c->s[3] = 0x10325476;
    c->len = 0; c->n = 0;
}

static void md5_update(md5_ctx *c, const unsigned char *p, size_t len) {
    c->len += len;
    while (len--) {
        c->buf[c->n++] = *p++;
        if (c->n == 64) { md5_block(c, c->buf); c->n = 0; }
    }
}

static void md5_hex(md5_ctx *c, char out[33]) {
    uint64_t bits = c->len * 8;
    unsigned char pad = 0x80, zero = 0, lenb[8];
    md5_update(c, &pad, 1);
    while (c->n != 56) md5_update(c, &zero, 1);
    for (int i = 0; i < 8; i++) lenb[i] = (unsigned char) (bits >> (8 * i));
    md5_update(c, lenb, 8);
    for (int i = 0; i < 16; i++)
        sprintf(out + i * 2, "%02x", (c->s[i / 4] >> (8 * (i % 4))) & 0xff);
    out[32] = 0;
}

static void throw_exception(JNIEnv *env, const char *msg) {
    jclass cls = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
    if (cls) (*env)->ThrowNew(env, cls, msg);
}

JNIEXPORT jstring JNICALL
Java_com_ximalaya_ting_android_adsdk_base_encrypt_EncryptUtil_EIjSINnHkL(JNIEnv *env, jobject self) {
    char id[64] = "";
    FILE *f = fopen("/proc/sys/kernel/random/boot_id", "r");
    if (f) {
        if (fgets(id, sizeof id, f)) id[strcspn(id, "\r\n")] = 0;
        fclose(f);
    }
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jstring JNICALL
Java_com_ximalaya_ting_android_adsdk_base_encrypt_EncryptUtil_lDgxpQfjzG(JNIEnv *env, jobject self) {
    const char *paths[] = {"/system/build.prop", "/etc/os-release", "/"};
    char mark[64] = "";
    struct stat st;
    for (int i = 0; i < 3; i++) {
        if (stat(paths[i], &st) == 0) {
            snprintf(mark, sizeof mark, "%lld", (long long) st.st_mtime);
            break;
        }
    }
    return (*env)->NewStringUTF(env, mark);
}

JNIEXPORT jstring JNICALL
Java_com_ximalaya_ting_android_adsdk_base_encrypt_EncryptUtil_XHtdLsPZOw(JNIEnv *env, jobject self, jstring token) {
    if (token == NULL) {
        throw_exception(env, "token is null");
        return NULL;
    }
    const char *s = (*env)->GetStringUTFChars(env, token, NULL);
    md5_ctx c; char hex[33];
    md5_init(&c);
    md5_update(&c, (const unsigned char *) s, strlen(s));
    md5_hex(&c, hex);
    (*env)->ReleaseStringUTFChars(env, token, s);
    return (*env)->NewStringUTF(env, hex);
}

typedef struct { char *k; char *v; } pair;

static int cmp_pair(const void *a, const void *b) {
    return strcmp(((const pair *) a)->k, ((const pair *) b)->k);
}

static char *copy_string(JNIEnv *env, jobjectArray arr, int i) {
    jstring js = (jstring) (*env)->GetObjectArrayElement(env, arr, i);
    if (js == NULL) return strdup("");
    const char *s = (*env)->GetStringUTFChars(env, js, NULL);
    char *copy = strdup(s);
    (*env)->ReleaseStringUTFChars(env, js, s);
    (*env)->DeleteLocalRef(env, js);
    return copy;
}

JNIEXPORT jstring JNICALL
Java_com_ximalaya_ting_android_adsdk_base_encrypt_EncryptUtil_mAxzwUeIER(JNIEnv *env, jobject self, jobject context,
                                                                       jobjectArray keys, jobjectArray values, jint count) {
    int n = count;
    if (keys == NULL || values == NULL || n < 0) n = 0;
    if (n > (*env)->GetArrayLength(env, keys)) n = (*env)->GetArrayLength(env, keys);
    pair *pairs = calloc(n > 0 ? n : 1, sizeof(pair));
    for (int i = 0; i < n; i++) {
        pairs[i].k = copy_string(env, keys, i);
        pairs[i].v = copy_string(env, values, i);
    }
    qsort(pairs, n, sizeof(pair), cmp_pair);
    md5_ctx c; char hex[33];
    md5_init(&c);
    for (int i = 0; i < n; i++) {
        if (i > 0) md5_update(&c, (const unsigned char *) "&", 1);
        md5_update(&c, (const unsigned char *) pairs[i].k, strlen(pairs[i].k));
        md5_update(&c, (const unsigned char *) "=", 1);
        md5_update(&c, (const unsigned char *) pairs[i].v, strlen(pairs[i].v));
        free(pairs[i].k);
        free(pairs[i].v);
    }
    free(pairs);
    md5_hex(&c, hex);
    return (*env)->NewStringUTF(env, hex);
}
