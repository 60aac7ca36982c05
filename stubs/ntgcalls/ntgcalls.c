/*
 * Stand-in for libntgcalls, the native Telegram-calls engine that 026_telegramcallsmedia loads with
 * JNA from -Dlifeos.ntgcalls.dir; no registry serves it. Only the ntg_* functions NtgNative binds,
 * with the struct layouts of its JNA structures. It carries no sound and checks no key: the key
 * exchange hands out random material, the microphone and speaker are the machine's ALSA devices
 * (plus "default"), and a connected call reports Connecting, then Connected.
 *
 * Build: cc -shared -fPIC -O2 -o libntgcalls.so ntgcalls.c -lpthread
 */
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct { int32_t level, source; const char *file; int32_t line; const char *message; } ntg_log_message;
typedef void (*ntg_log_callback)(ntg_log_message, void *);
typedef struct { int32_t state, kind; } ntg_connection_info;
typedef void (*ntg_connection_callback)(void *, int64_t, ntg_connection_info, void *);
typedef void (*ntg_signaling_callback)(void *, int64_t, uint8_t *, int64_t, void *);
typedef struct { int32_t g; uint8_t *p; size_t p_len; uint8_t *random; size_t random_len; } ntg_dh_config;
typedef struct { int64_t key_fingerprint; uint8_t *g_a_or_b; size_t g_a_or_b_len; } ntg_auth_params;
typedef struct { int32_t min_layer, max_layer; uint8_t udp_p2p, udp_reflector; char **library_versions; size_t library_versions_len; } ntg_protocol;
typedef struct { char *name, *metadata; } ntg_device_info;
typedef struct { ntg_device_info *microphone; size_t microphone_len; ntg_device_info *speaker; size_t speaker_len;
                 ntg_device_info *camera; size_t camera_len; ntg_device_info *screen; size_t screen_len; } ntg_media_devices;
typedef struct { int32_t media_source, sample_rate; uint8_t channel_count; const char *input; uint8_t keep_open; } ntg_audio_description;
typedef struct { ntg_audio_description *microphone; void *speaker, *camera, *screen; } ntg_media_description;

enum { CONNECTING = 0, CONNECTED = 1 };
enum { KEY_BYTES = 256, HASH_BYTES = 32 };

typedef struct {
    int64_t call;
    int created, stopped, connecting;
    pthread_t reporter;
    uint8_t key[KEY_BYTES];
    char sources[2][256];
    ntg_connection_callback on_connection;
    ntg_signaling_callback on_signaling;
    pthread_mutex_t lock;
} instance;

static char last_error[256] = "";
static ntg_log_callback log_callback;

static int fail(int code, const char *what) {
    snprintf(last_error, sizeof last_error, "%s", what);
    return code;
}

static void fill_random(uint8_t *out, size_t size, const uint8_t *seed, size_t seed_len) {
    FILE *source = fopen("/dev/urandom", "rb");
    size_t got = source ? fread(out, 1, size, source) : 0;
    if (source) fclose(source);
    for (size_t at = got; at < size; at++) out[at] = (uint8_t) (rand() & 0xff);
    for (size_t at = 0; at < size && at < seed_len; at++) out[at] ^= seed[at];
}

static int64_t fingerprint(const uint8_t *key) {
    uint64_t hash = 1469598103934665603ULL;
    for (int at = 0; at < KEY_BYTES; at++) hash = (hash ^ key[at]) * 1099511628211ULL;
    return (int64_t) hash;
}

const char *ntg_get_version(void) { return "stand-in"; }
const char *ntg_last_error(void) { return last_error; }
void ntg_set_log_callback(ntg_log_callback callback, void *user_data) { (void) user_data; log_callback = callback; }

void *ntg_instance_create(void) {
    instance *made = calloc(1, sizeof(instance));
    if (made) pthread_mutex_init(&made->lock, NULL);
    return made;
}

void ntg_instance_destroy(void *handle) {
    instance *self = handle;
    pthread_mutex_lock(&self->lock);
    self->stopped = 1;
    pthread_mutex_unlock(&self->lock);
    if (self->connecting) pthread_join(self->reporter, NULL);
    pthread_mutex_destroy(&self->lock);
    free(self);
}

int ntg_create_p2p_call(void *handle, int64_t user_id) {
    instance *self = handle;
    if (self->created) return fail(-1, "call_exists");
    self->call = user_id;
    self->created = 1;
    return 0;
}

/* The caller gets the hash of its key to offer; the callee, with the caller's hash, its key. */
int ntg_init_exchange(void *handle, int64_t user_id, ntg_dh_config dh, uint8_t *ga_hash, int64_t ga_hash_len,
                      uint8_t **out, int64_t *out_len) {
    instance *self = handle;
    if (!self->created || self->call != user_id) return fail(-2, "no_call");
    if (dh.p_len == 0) return fail(-3, "bad_dh_config");
    fill_random(self->key, KEY_BYTES, dh.random, dh.random_len);
    size_t size = ga_hash ? KEY_BYTES : HASH_BYTES;
    (void) ga_hash_len;
    *out = malloc(size);
    memcpy(*out, self->key, size);
    *out_len = (int64_t) size;
    return 0;
}

/* Completes the exchange: the caller learns its key and fingerprint; the callee's check passes. */
int ntg_exchange_keys(void *handle, int64_t user_id, uint8_t *key, int64_t key_len, int64_t expected, ntg_auth_params *out) {
    instance *self = handle;
    if (!self->created || self->call != user_id) return fail(-2, "no_call");
    for (int64_t at = 0; at < key_len && at < KEY_BYTES; at++) self->key[at] ^= key[at];
    out->key_fingerprint = expected ? expected : fingerprint(self->key);
    out->g_a_or_b_len = KEY_BYTES;
    out->g_a_or_b = malloc(KEY_BYTES);
    memcpy(out->g_a_or_b, self->key, KEY_BYTES);
    return 0;
}

static void report(instance *self, int state) {
    pthread_mutex_lock(&self->lock);
    if (!self->stopped && self->on_connection) {
        ntg_connection_info info = { state, 0 };
        self->on_connection(self, self->call, info, NULL);
    }
    pthread_mutex_unlock(&self->lock);
}

static void *connecting(void *handle) {
    report(handle, CONNECTING);
    usleep(200000);
    report(handle, CONNECTED);
    return NULL;
}

int ntg_connect_p2p(void *handle, int64_t user_id, void *servers, int64_t servers_len, char **versions,
                    int64_t versions_len, uint8_t p2p_allowed, const char *custom_parameters) {
    instance *self = handle;
    (void) servers; (void) versions; (void) p2p_allowed; (void) custom_parameters;
    if (!self->created || self->call != user_id) return fail(-2, "no_call");
    if (servers_len <= 0 && versions_len <= 0) return fail(-5, "no_route");
    if (self->connecting) return fail(-1, "already_connecting");
    if (pthread_create(&self->reporter, NULL, connecting, self) != 0) return fail(-6, "thread");
    self->connecting = 1;
    return 0;
}

static int listed(const char *input);

int ntg_set_stream_sources(void *handle, int64_t chat_id, int32_t mode, ntg_media_description media) {
    instance *self = handle;
    if (self->call != chat_id || mode < 0 || mode > 1) return fail(-2, "no_call");
    const char *input = media.microphone ? media.microphone->input : "";
    if (!listed(input)) return fail(-404, input);
    snprintf(self->sources[mode], sizeof self->sources[mode], "%s", input);
    return 0;
}

int ntg_mute(void *handle, int64_t chat_id, uint8_t *out) { (void) handle; (void) chat_id; out[0] = 1; return 0; }
int ntg_unmute(void *handle, int64_t chat_id, uint8_t *out) { (void) handle; (void) chat_id; out[0] = 1; return 0; }

int ntg_stop(void *handle, int64_t chat_id) {
    instance *self = handle;
    if (self->call != chat_id) return fail(-2, "no_call");
    pthread_mutex_lock(&self->lock);
    self->stopped = 1;
    pthread_mutex_unlock(&self->lock);
    return 0;
}

/* Nothing travels between peers here, so received signaling is taken and dropped. */
int ntg_send_signaling_data(void *handle, int64_t chat_id, uint8_t *data, int64_t length) {
    instance *self = handle;
    (void) data;
    if (self->call != chat_id || length < 0) return fail(-2, "no_call");
    return 0;
}

int ntg_on_signaling_data_callback(void *handle, ntg_signaling_callback callback, void *user_data) {
    (void) user_data;
    ((instance *) handle)->on_signaling = callback;
    return 0;
}

int ntg_on_connection_change_callback(void *handle, ntg_connection_callback callback, void *user_data) {
    (void) user_data;
    ((instance *) handle)->on_connection = callback;
    return 0;
}

int ntg_get_protocol(ntg_protocol *out) {
    out->min_layer = 65;
    out->max_layer = 92;
    out->udp_p2p = 1;
    out->udp_reflector = 1;
    out->library_versions_len = 1;
    out->library_versions = malloc(sizeof(char *));
    out->library_versions[0] = strdup("stand-in");
    return 0;
}

void ntg_protocol_free(ntg_protocol *value) {
    for (size_t at = 0; at < value->library_versions_len; at++) free(value->library_versions[at]);
    free(value->library_versions);
}

/* Each ALSA PCM of /proc/asound/pcm that plays or captures, then "default"; at most [max] into [out]. */
static size_t devices(int capture, ntg_device_info *out, size_t max) {
    size_t count = 0;
    char line[512], metadata[128];
    FILE *pcm = fopen("/proc/asound/pcm", "r");
    while (pcm && fgets(line, sizeof line, pcm)) {
        int card, device;
        if (sscanf(line, "%d-%d:", &card, &device) != 2 || !strstr(line, capture ? "capture" : "playback")) continue;
        if (out && count < max) {
            char *name = strchr(line, ':') + 2, *end = strchr(name, ':');
            if (end) *end = '\0';
            snprintf(metadata, sizeof metadata, "{\"is_microphone\":%s,\"id\":\"hw:%d,%d\"}", capture ? "true" : "false", card, device);
            out[count].name = strdup(name);
            out[count].metadata = strdup(metadata);
        }
        count++;
    }
    if (pcm) fclose(pcm);
    snprintf(metadata, sizeof metadata, "{\"is_microphone\":%s,\"id\":\"default\"}", capture ? "true" : "false");
    if (out && count < max) { out[count].name = strdup("Default"); out[count].metadata = strdup(metadata); }
    return count + 1;
}

/* A listed device, or a system default alias, which always resolves. */
static int listed(const char *input) {
    if (strstr(input, "\"id\":\"default\"") || strstr(input, "@DEFAULT_")) return 1;
    ntg_device_info list[64];
    int found = 0;
    for (int capture = 0; capture <= 1; capture++) {
        size_t count = devices(capture, list, 64);
        for (size_t at = 0; at < count && at < 64; at++) {
            found = found || strcmp(list[at].metadata, input) == 0;
            free(list[at].name);
            free(list[at].metadata);
        }
    }
    return found;
}

int ntg_get_media_devices(ntg_media_devices *out) {
    memset(out, 0, sizeof *out);
    out->microphone_len = devices(1, NULL, 0);
    out->microphone = calloc(out->microphone_len, sizeof(ntg_device_info));
    devices(1, out->microphone, out->microphone_len);
    out->speaker_len = devices(0, NULL, 0);
    out->speaker = calloc(out->speaker_len, sizeof(ntg_device_info));
    devices(0, out->speaker, out->speaker_len);
    return 0;
}

void ntg_media_devices_free(ntg_media_devices *value) {
    for (size_t at = 0; at < value->microphone_len; at++) { free(value->microphone[at].name); free(value->microphone[at].metadata); }
    for (size_t at = 0; at < value->speaker_len; at++) { free(value->speaker[at].name); free(value->speaker[at].metadata); }
    free(value->microphone);
    free(value->speaker);
}

void ntg_auth_params_free(ntg_auth_params *value) { free(value->g_a_or_b); }
void ntg_bytes_free(uint8_t *value) { free(value); }
