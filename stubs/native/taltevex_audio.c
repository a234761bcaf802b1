/*
 * Stand-in for the native audio engine (libtaltevex_audio) and the ProjectCrypto natives, for a
 * Linux machine with no audio device. It implements the JNI functions that
 * com.taltevex.app.audio.NativeEngine and com.taltevex.app.data.ProjectCrypto declare:
 * - a virtual playback clock (play, pause, seek, tempo, end of song) and an offline mixer for
 *   render() (tracks from .pcm cache files, voice takes, a sine piano and a click);
 * - a virtual microphone fed from the WAV file named by -Dtaltevex.mic or $TALTEVEX_MIC (silence
 *   otherwise), with level, spectrum, pitch readings (YIN) and takes recorded from its samples;
 * - decoding through Debian's ffmpeg into the .pcm cache format (int32le magic 0x4D435048, rate,
 *   channels, frames, then interleaved s16le), waveforms and offline pitch;
 * - MP3 encoding through the libmp3lame path the app hands over;
 * - one virtual device each way;
 * - licence calls that always answer "not licensed", encrypted models that never open and no
 *   speech recognition;
 * - Ed25519 through libcrypto with the stand-in root key of stubs/root-key.hex, and AES-256-GCM
 *   container blocks under a stand-in key.
 */
#include <jni.h>
#include <dlfcn.h>
#include <errno.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/wait.h>
#include <openssl/evp.h>

#define FN(name) Java_com_taltevex_app_audio_NativeEngine_##name
#define CR(name) Java_com_taltevex_app_data_ProjectCrypto_##name
#define MAGIC 0x4D435048
#define MAX_TRACKS 16
#define MAX_VOICES 32

static double now_sec(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* ---------- decoding through ffmpeg ---------- */

typedef struct { int16_t *data; long frames; int rate, channels; } Pcm;

static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }

/* Runs ffmpeg on [path] and reads the s16le WAV it writes to a pipe; rate 0 keeps the file's rate,
 * channels 0 keeps its channels. Returns 0 on success. */
static int ffmpeg_decode(const char *path, int rate, int channels, Pcm *out) {
    char r[16], c[16];
    const char *argv[20]; int n = 0;
    argv[n++] = "ffmpeg"; argv[n++] = "-nostdin"; argv[n++] = "-v"; argv[n++] = "error";
    argv[n++] = "-i"; argv[n++] = path; argv[n++] = "-vn";
    if (rate > 0) { snprintf(r, sizeof r, "%d", rate); argv[n++] = "-ar"; argv[n++] = r; }
    if (channels > 0) { snprintf(c, sizeof c, "%d", channels); argv[n++] = "-ac"; argv[n++] = c; }
    argv[n++] = "-acodec"; argv[n++] = "pcm_s16le"; argv[n++] = "-f"; argv[n++] = "wav"; argv[n++] = "-";
    argv[n] = NULL;
    int fd[2];
    if (pipe(fd) != 0) return -1;
    pid_t pid = fork();
    if (pid < 0) { close(fd[0]); close(fd[1]); return -1; }
    if (pid == 0) {
        dup2(fd[1], 1); close(fd[0]); close(fd[1]);
        execvp("ffmpeg", (char *const *)argv);
        _exit(127);
    }
    close(fd[1]);
    size_t cap = 1 << 16, len = 0;
    unsigned char *buf = malloc(cap);
    for (;;) {
        ssize_t got = read(fd[0], buf + len, cap - len);
        if (got < 0 && errno == EINTR) continue;
        if (got <= 0) break;
        len += got;
        if (len == cap) { cap *= 2; buf = realloc(buf, cap); }
    }
    close(fd[0]);
    int status = 0;
    while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {}
    if (!WIFEXITED(status) || WEXITSTATUS(status) != 0 || len < 12 || memcmp(buf, "RIFF", 4) != 0) { free(buf); return -1; }
    size_t pos = 12; int ch = 0, sr = 0;
    while (pos + 8 <= len) {
        uint32_t size = le32(buf + pos + 4);
        if (memcmp(buf + pos, "fmt ", 4) == 0 && pos + 24 <= len) {
            ch = buf[pos + 10] | buf[pos + 11] << 8;
            sr = (int)le32(buf + pos + 12);
        } else if (memcmp(buf + pos, "data", 4) == 0) {
            /* Through a pipe the data size is unknown: the data runs to the end. */
            size_t bytes = len - pos - 8;
            if (ch <= 0 || sr <= 0) break;
            out->channels = ch; out->rate = sr;
            out->frames = bytes / (2 * ch);
            out->data = malloc(out->frames * ch * 2 + 2);
            memcpy(out->data, buf + pos + 8, out->frames * ch * 2);
            free(buf);
            return out->frames > 0 ? 0 : -1;
        }
        pos += 8 + size + (size & 1);
    }
    free(buf);
    return -1;
}

/* Reads a .pcm cache file. Returns 0 on success. */
static int read_pcm(const char *path, Pcm *out) {
    FILE *f = fopen(path, "rb");
    if (!f) return -1;
    unsigned char h[16];
    if (fread(h, 1, 16, f) != 16 || le32(h) != MAGIC) { fclose(f); return -1; }
    out->rate = (int)le32(h + 4); out->channels = (int)le32(h + 8); out->frames = (long)le32(h + 12);
    if (out->channels < 1) out->channels = 1;
    out->data = malloc(out->frames * out->channels * 2 + 2);
    out->frames = (long)fread(out->data, 2 * out->channels, out->frames, f);
    fclose(f);
    return 0;
}

/* Any audio file: a .pcm cache file as is, anything else through ffmpeg. */
static int load_audio(const char *path, Pcm *out) {
    return read_pcm(path, out) == 0 ? 0 : ffmpeg_decode(path, 0, 0, out);
}

/* ---------- pitch (YIN on a signal decimated to about 16 kHz) ---------- */

/* Pitch of the window of [n] samples of x at [rate]; returns MIDI or NAN and sets clarity. */
static double yin(const float *x, int n, int rate, double *clarity) {
    int d = rate / 16000; if (d < 1) d = 1;
    int m = n / d, r = rate / d;
    float *y = malloc(sizeof(float) * m);
    for (int i = 0; i < m; i++) y[i] = x[i * d];
    int minLag = r / 1500, maxLag = r / 50, w = m / 2;
    if (maxLag > m - w - 2) maxLag = m - w - 2;
    *clarity = 0;
    if (minLag < 2 || maxLag <= minLag + 2) { free(y); return NAN; }
    double *c = malloc(sizeof(double) * (maxLag + 2));
    double sum = 0; c[0] = 1;
    for (int lag = 1; lag <= maxLag + 1; lag++) {
        double s = 0;
        for (int j = 0; j < w; j++) { double e = y[j] - y[j + lag]; s += e * e; }
        sum += s;
        c[lag] = sum > 0 ? s * lag / sum : 1;
    }
    int best = -1;
    for (int lag = minLag; lag < maxLag; lag++)
        if (c[lag] < 0.15 && c[lag] <= c[lag + 1]) { best = lag; break; }
    if (best < 0) {
        best = minLag;
        for (int lag = minLag; lag < maxLag; lag++) if (c[lag] < c[best]) best = lag;
    }
    double a = c[best - 1], b = c[best], e = c[best + 1], den = a - 2 * b + e;
    double shift = den != 0 ? 0.5 * (a - e) / den : 0;
    if (shift > 1 || shift < -1) shift = 0;
    *clarity = 1 - b < 0 ? 0 : 1 - b;
    free(c); free(y);
    double hz = (double)r / (best + shift);
    return 69 + 12 * log2(hz / 440.0);
}

static double rms(const float *x, int n) {
    double s = 0;
    for (int i = 0; i < n; i++) s += (double)x[i] * x[i];
    return n > 0 ? sqrt(s / n) : 0;
}

/* ---------- the engine ---------- */

typedef struct { float *l, *r; long frames; int rate; float gain; } Track;
typedef struct { float *samples; long count; int rate; double *clips; int nclips; float gain; } Voice;

typedef struct {
    int rate;
    /* the clock: song position [pos] at machine time [at] */
    double pos, at, tempo, semitones, duration;
    int playing, ended, offline;
    Track tracks[MAX_TRACKS];
    Voice voices[MAX_VOICES];
    double *noteStart, *noteDur; int *noteMidi; int notes;
    double *ticks; int *tickKinds; int nticks;
    int piano, click; float pianoGain, clickGain;
    /* the virtual microphone: sample i of the mic is mic[i % micLen], captured at micStart + i / rate */
    float *mic; long micLen; int micOn; double micStart; long micDone;
    double latency, minDb, clarity;
    double *readings; int nreadings, capReadings;
    int recording; long recStart, recEnd;
    double *segments; int nsegments, capSegments;
} Engine;

static float mic_sample(Engine *e, long i) { return e->mic && e->micLen > 0 ? e->mic[i % e->micLen] : 0.f; }

static double position_at(Engine *e, double t) {
    if (!e->playing || e->offline) return e->pos;
    double p = e->pos + (t - e->at) * e->tempo;
    return p < 0 ? 0 : p;
}

/* Brings the clock up to now, stopping at the song's end. */
static void clock_update(Engine *e) {
    double t = now_sec();
    if (e->playing && !e->offline) { e->pos = position_at(e, t); }
    e->at = t;
    if (e->playing && e->duration > 0 && e->pos >= e->duration) {
        e->pos = e->duration; e->playing = 0; e->ended = 1;
    }
}

static void push_reading(Engine *e, double song, int playing, double midi, double clarity, double volume) {
    if (e->nreadings == e->capReadings) {
        e->capReadings = e->capReadings ? e->capReadings * 2 : 256;
        e->readings = realloc(e->readings, sizeof(double) * 5 * e->capReadings);
    }
    double *r = e->readings + 5 * e->nreadings++;
    r[0] = song; r[1] = playing; r[2] = midi; r[3] = clarity; r[4] = volume;
}

#define WINDOW 2048
/* Analyses the mic up to now: one reading per 20 ms hop. */
static void mic_advance(Engine *e) {
    if (!e->micOn) return;
    int hop = e->rate / 50;
    long due = (long)((now_sec() - e->micStart) * e->rate);
    float win[WINDOW];
    while (e->micDone + hop <= due) {
        e->micDone += hop;
        long end = e->micDone;
        for (int i = 0; i < WINDOW; i++) win[i] = end - WINDOW + i >= 0 ? mic_sample(e, end - WINDOW + i) : 0.f;
        double level = rms(win + WINDOW - hop, hop), clarity = 0;
        double db = level > 0 ? 20 * log10(level) : -200;
        double midi = db >= e->minDb ? yin(win, WINDOW, e->rate, &clarity) : NAN;
        if (clarity < e->clarity) midi = NAN;
        double at = e->micStart + (double)end / e->rate - e->latency;
        push_reading(e, position_at(e, at), e->playing, midi, clarity, level);
    }
}

/* A take segment at the current mic sample: (take time, song time, tempo, semitones). */
static void take_segment(Engine *e) {
    if (!e->recording) return;
    mic_advance(e);
    long now = (long)((now_sec() - e->micStart) * e->rate);
    if (e->nsegments == e->capSegments) {
        e->capSegments = e->capSegments ? e->capSegments * 2 : 16;
        e->segments = realloc(e->segments, sizeof(double) * 4 * e->capSegments);
    }
    double *s = e->segments + 4 * e->nsegments++;
    s[0] = (double)(now - e->recStart) / e->rate; s[1] = e->pos; s[2] = e->tempo; s[3] = e->semitones;
}

/* Reads the mic WAV named by -Dtaltevex.mic or $TALTEVEX_MIC as mono at the engine rate. */
static void load_mic(JNIEnv *env, Engine *e) {
    free(e->mic); e->mic = NULL; e->micLen = 0;
    const char *path = getenv("TALTEVEX_MIC");
    char buf[4096] = "";
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "taltevex.mic"));
    if (v) {
        const char *s = (*env)->GetStringUTFChars(env, v, NULL);
        snprintf(buf, sizeof buf, "%s", s);
        (*env)->ReleaseStringUTFChars(env, v, s);
        path = buf;
    }
    Pcm p;
    if (!path || !*path || ffmpeg_decode(path, e->rate, 1, &p) != 0) return;
    e->mic = malloc(sizeof(float) * p.frames);
    for (long i = 0; i < p.frames; i++) e->mic[i] = p.data[i] / 32768.f;
    e->micLen = p.frames;
    free(p.data);
}

#define E ((Engine *)(intptr_t)h)

JNIEXPORT jlong JNICALL FN(nativeCreate)(JNIEnv *env, jclass c, jint rate) {
    Engine *e = calloc(1, sizeof(Engine));
    e->rate = rate > 0 ? rate : 48000;
    e->tempo = 1; e->at = now_sec(); e->minDb = -60; e->clarity = 0.5;
    for (int i = 0; i < MAX_TRACKS; i++) e->tracks[i].gain = 1;
    for (int i = 0; i < MAX_VOICES; i++) e->voices[i].gain = 1;
    return (jlong)(intptr_t)e;
}

JNIEXPORT void JNICALL FN(nativeDestroy)(JNIEnv *env, jclass c, jlong h) {
    if (!h) return;
    Engine *e = E;
    for (int i = 0; i < MAX_TRACKS; i++) { free(e->tracks[i].l); free(e->tracks[i].r); }
    for (int i = 0; i < MAX_VOICES; i++) { free(e->voices[i].samples); free(e->voices[i].clips); }
    free(e->noteStart); free(e->noteDur); free(e->noteMidi); free(e->ticks); free(e->tickKinds);
    free(e->mic); free(e->readings); free(e->segments);
    free(e);
}

/* There is no device: the virtual output always starts. */
JNIEXPORT jboolean JNICALL FN(nativeStart)(JNIEnv *env, jclass c, jlong h) { return h != 0; }
JNIEXPORT void JNICALL FN(nativeStop)(JNIEnv *env, jclass c, jlong h) { if (h) { clock_update(E); E->micOn = 0; } }

JNIEXPORT jint JNICALL FN(nativeDecode)(JNIEnv *env, jclass c, jstring in, jstring out, jint rate) {
    const char *ip = (*env)->GetStringUTFChars(env, in, NULL);
    const char *op = (*env)->GetStringUTFChars(env, out, NULL);
    Pcm p;
    int result = ffmpeg_decode(ip, rate, 0, &p);
    if (result == 0) {
        FILE *f = fopen(op, "wb");
        if (!f) result = -2;
        else {
            int32_t hdr[4] = { MAGIC, p.rate, p.channels, (int32_t)p.frames };
            fwrite(hdr, 4, 4, f);
            if (fwrite(p.data, 2 * p.channels, p.frames, f) != (size_t)p.frames) result = -3;
            if (fclose(f) != 0) result = -3;
        }
        free(p.data);
    }
    (*env)->ReleaseStringUTFChars(env, in, ip);
    (*env)->ReleaseStringUTFChars(env, out, op);
    return result;
}

JNIEXPORT jboolean JNICALL FN(nativeSetTrack)(JNIEnv *env, jclass c, jlong h, jint slot, jstring path) {
    if (slot < 0 || slot >= MAX_TRACKS) return JNI_FALSE;
    Track *t = &E->tracks[slot];
    free(t->l); free(t->r); t->l = t->r = NULL; t->frames = 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int ok = 1;
    if (*p) {
        Pcm pcm;
        ok = read_pcm(p, &pcm) == 0;
        if (ok) {
            t->l = malloc(sizeof(float) * (pcm.frames + 1)); t->r = malloc(sizeof(float) * (pcm.frames + 1));
            for (long i = 0; i < pcm.frames; i++) {
                t->l[i] = pcm.data[i * pcm.channels] / 32768.f;
                t->r[i] = pcm.data[i * pcm.channels + (pcm.channels > 1)] / 32768.f;
            }
            t->frames = pcm.frames; t->rate = pcm.rate;
            free(pcm.data);
        }
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(nativeSetTrackGain)(JNIEnv *env, jclass c, jlong h, jint slot, jfloat g) { if (slot >= 0 && slot < MAX_TRACKS) E->tracks[slot].gain = g; }
JNIEXPORT void JNICALL FN(nativeSetDuration)(JNIEnv *env, jclass c, jlong h, jdouble s) { E->duration = s; }

JNIEXPORT void JNICALL FN(nativePlay)(JNIEnv *env, jclass c, jlong h) {
    Engine *e = E; mic_advance(e); clock_update(e);
    if (e->duration > 0 && e->pos >= e->duration) return;
    e->playing = 1; e->ended = 0; take_segment(e);
}
JNIEXPORT void JNICALL FN(nativePause)(JNIEnv *env, jclass c, jlong h) { Engine *e = E; mic_advance(e); clock_update(e); e->playing = 0; }
JNIEXPORT void JNICALL FN(nativeSeek)(JNIEnv *env, jclass c, jlong h, jdouble s) {
    Engine *e = E; mic_advance(e); clock_update(e);
    e->pos = s < 0 ? 0 : s; e->ended = 0; take_segment(e);
}
JNIEXPORT void JNICALL FN(nativeSetTempo)(JNIEnv *env, jclass c, jlong h, jdouble t) {
    Engine *e = E; mic_advance(e); clock_update(e);
    e->tempo = t > 0 ? t : 1; take_segment(e);
}
JNIEXPORT void JNICALL FN(nativeSetSemitones)(JNIEnv *env, jclass c, jlong h, jdouble s) {
    Engine *e = E; mic_advance(e); clock_update(e); e->semitones = s; take_segment(e);
}
JNIEXPORT jboolean JNICALL FN(nativePlaying)(JNIEnv *env, jclass c, jlong h) { clock_update(E); return E->playing ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(nativeConsumeEnded)(JNIEnv *env, jclass c, jlong h) {
    clock_update(E); int ended = E->ended; E->ended = 0; return ended ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT jdouble JNICALL FN(nativePosition)(JNIEnv *env, jclass c, jlong h) { clock_update(E); return E->pos; }
JNIEXPORT jdouble JNICALL FN(nativeSongAtCapture)(JNIEnv *env, jclass c, jlong h, jlong nanos) { return position_at(E, nanos / 1e9); }
JNIEXPORT jlong JNICALL FN(nativeNowNanos)(JNIEnv *env, jclass c) { return (jlong)(now_sec() * 1e9); }

JNIEXPORT void JNICALL FN(nativeSetNotes)(JNIEnv *env, jclass c, jlong h, jdoubleArray s, jdoubleArray d, jintArray m) {
    Engine *e = E;
    int n = (*env)->GetArrayLength(env, s);
    e->noteStart = realloc(e->noteStart, sizeof(double) * (n + 1));
    e->noteDur = realloc(e->noteDur, sizeof(double) * (n + 1));
    e->noteMidi = realloc(e->noteMidi, sizeof(int) * (n + 1));
    (*env)->GetDoubleArrayRegion(env, s, 0, n, e->noteStart);
    (*env)->GetDoubleArrayRegion(env, d, 0, n, e->noteDur);
    (*env)->GetIntArrayRegion(env, m, 0, n, (jint *)e->noteMidi);
    e->notes = n;
}
JNIEXPORT void JNICALL FN(nativeSetTicks)(JNIEnv *env, jclass c, jlong h, jdoubleArray t, jintArray k) {
    Engine *e = E;
    int n = (*env)->GetArrayLength(env, t);
    e->ticks = realloc(e->ticks, sizeof(double) * (n + 1));
    e->tickKinds = realloc(e->tickKinds, sizeof(int) * (n + 1));
    (*env)->GetDoubleArrayRegion(env, t, 0, n, e->ticks);
    (*env)->GetIntArrayRegion(env, k, 0, n, (jint *)e->tickKinds);
    e->nticks = n;
}
JNIEXPORT void JNICALL FN(nativeSetPiano)(JNIEnv *env, jclass c, jlong h, jboolean on, jfloat g) { E->piano = on; E->pianoGain = g; }
JNIEXPORT void JNICALL FN(nativeSetClick)(JNIEnv *env, jclass c, jlong h, jboolean on, jfloat g) { E->click = on; E->clickGain = g; }
/* No sound card: previews and keys have nothing to sound on. */
JNIEXPORT void JNICALL FN(nativePreviewPiano)(JNIEnv *env, jclass c, jlong h, jint midi, jdouble s) {}
JNIEXPORT void JNICALL FN(nativePianoKey)(JNIEnv *env, jclass c, jlong h, jint midi, jboolean down) {}
/* No MIDI keyboard is attached. */
static int keysLowest = 48;
JNIEXPORT jboolean JNICALL FN(nativeKeysArm)(JNIEnv *env, jclass c, jlong h, jboolean armed, jint lowest) { keysLowest = lowest; return JNI_FALSE; }
JNIEXPORT jlongArray JNICALL FN(nativeKeysHeld)(JNIEnv *env, jclass c) { return (*env)->NewLongArray(env, 2); }
JNIEXPORT jint JNICALL FN(nativeKeysLowest)(JNIEnv *env, jclass c) { return keysLowest; }
/* The piano is a sine tone, so there are no samples to load. */
JNIEXPORT jint JNICALL FN(nativeLoadPiano)(JNIEnv *env, jclass c, jlong h, jstring dir) { return 0; }

/* Mixes [frames] interleaved stereo frames from the song position and moves the clock on. */
JNIEXPORT void JNICALL FN(nativeRender)(JNIEnv *env, jclass c, jlong h, jfloatArray out, jint frames) {
    Engine *e = E;
    if (!e->offline) { clock_update(e); e->offline = 1; }
    float *o = calloc((size_t)frames * 2 + 2, sizeof(float));
    double shift = pow(2.0, e->semitones / 12.0);
    for (int i = 0; i < frames && e->playing; i++) {
        double t = e->pos + (double)i / e->rate * e->tempo;
        if (e->duration > 0 && t >= e->duration) break;
        float l = 0, r = 0;
        for (int k = 0; k < MAX_TRACKS; k++) {
            Track *tr = &e->tracks[k];
            if (!tr->frames) continue;
            double x = t * tr->rate; long j = (long)x;
            if (j < 0 || j + 1 >= tr->frames) continue;
            float f = (float)(x - j);
            l += (tr->l[j] + (tr->l[j + 1] - tr->l[j]) * f) * tr->gain;
            r += (tr->r[j] + (tr->r[j + 1] - tr->r[j]) * f) * tr->gain;
        }
        for (int k = 0; k < MAX_VOICES; k++) {
            Voice *v = &e->voices[k];
            for (int q = 0; q < v->nclips; q++) {
                double *cl = v->clips + 4 * q;
                if (t < cl[0] || t >= cl[1]) continue;
                long j = (long)((cl[2] + (t - cl[0]) / cl[3]) * v->rate);
                if (j >= 0 && j < v->count) { l += v->samples[j] * v->gain; r += v->samples[j] * v->gain; }
                break;
            }
        }
        if (e->piano)
            for (int q = 0; q < e->notes; q++)
                if (t >= e->noteStart[q] && t < e->noteStart[q] + e->noteDur[q]) {
                    double hz = 440 * pow(2.0, (e->noteMidi[q] - 69) / 12.0) * shift;
                    float s = (float)(0.2 * e->pianoGain * sin(2 * M_PI * hz * (t - e->noteStart[q])));
                    l += s; r += s;
                }
        if (e->click)
            for (int q = 0; q < e->nticks; q++)
                if (t >= e->ticks[q] && t < e->ticks[q] + 0.02) {
                    float s = (float)(0.3 * e->clickGain * sin(2 * M_PI * (e->tickKinds[q] ? 1000 : 1500) * (t - e->ticks[q])));
                    l += s; r += s;
                }
        o[2 * i] = l; o[2 * i + 1] = r;
    }
    (*env)->SetFloatArrayRegion(env, out, 0, frames * 2, o);
    free(o);
    if (e->playing) {
        e->pos += (double)frames / e->rate * e->tempo;
        if (e->duration > 0 && e->pos >= e->duration) { e->pos = e->duration; e->playing = 0; e->ended = 1; }
    }
}

JNIEXPORT void JNICALL FN(nativeSetVoice)(JNIEnv *env, jclass c, jlong h, jint slot, jfloatArray samples, jint rate, jdoubleArray clips) {
    if (slot < 0 || slot >= MAX_VOICES) return;
    Voice *v = &E->voices[slot];
    v->count = (*env)->GetArrayLength(env, samples);
    v->samples = realloc(v->samples, sizeof(float) * (v->count + 1));
    (*env)->GetFloatArrayRegion(env, samples, 0, v->count, v->samples);
    v->nclips = (*env)->GetArrayLength(env, clips) / 4;
    v->clips = realloc(v->clips, sizeof(double) * (4 * v->nclips + 1));
    (*env)->GetDoubleArrayRegion(env, clips, 0, 4 * v->nclips, v->clips);
    v->rate = rate;
}
JNIEXPORT void JNICALL FN(nativeSetVoiceGain)(JNIEnv *env, jclass c, jlong h, jint slot, jfloat g) { if (slot >= 0 && slot < MAX_VOICES) E->voices[slot].gain = g; }
/* Effects are not rendered by the stand-in. */
JNIEXPORT void JNICALL FN(nativeSetVoicePresence)(JNIEnv *env, jclass c, jlong h, jint slot, jfloat a) {}
JNIEXPORT void JNICALL FN(nativeSetVoiceStyle)(JNIEnv *env, jclass c, jlong h, jint slot, jint s) {}
JNIEXPORT void JNICALL FN(nativeSetVoiceEchoBeat)(JNIEnv *env, jclass c, jlong h, jdouble s) {}
JNIEXPORT void JNICALL FN(nativeSetVoiceReverb)(JNIEnv *env, jclass c, jlong h, jfloat a) {}

JNIEXPORT jboolean JNICALL FN(nativeMicStart)(JNIEnv *env, jclass c, jlong h) {
    Engine *e = E;
    if (e->micOn) return JNI_TRUE;
    load_mic(env, e);
    e->micOn = 1; e->micStart = now_sec(); e->micDone = 0;
    return JNI_TRUE;
}
JNIEXPORT void JNICALL FN(nativeMicStop)(JNIEnv *env, jclass c, jlong h) { mic_advance(E); E->micOn = 0; }
JNIEXPORT void JNICALL FN(nativeSetLatencyOffset)(JNIEnv *env, jclass c, jlong h, jdouble ms) { E->latency = ms / 1000; }
JNIEXPORT void JNICALL FN(nativeSetPitchParams)(JNIEnv *env, jclass c, jlong h, jfloat db, jfloat clarity) { E->minDb = db; E->clarity = clarity; }

JNIEXPORT jfloat JNICALL FN(nativeMicLevel)(JNIEnv *env, jclass c, jlong h) {
    Engine *e = E;
    if (!e->micOn) return 0;
    long end = (long)((now_sec() - e->micStart) * e->rate), n = e->rate / 50;
    double s = 0;
    for (long i = end - n; i < end; i++) { float x = i >= 0 ? mic_sample(e, i) : 0; s += x * x; }
    return (float)(sqrt(s / n) * M_SQRT2);
}

/* Magnitudes of the last 1024 mic samples in bins up to half the rate. */
JNIEXPORT jint JNICALL FN(nativeSpectrum)(JNIEnv *env, jclass c, jlong h, jfloatArray out) {
    Engine *e = E;
    int n = (*env)->GetArrayLength(env, out);
    if (n > 512) n = 512;
    float *o = calloc(n + 1, sizeof(float));
    long end = (long)((now_sec() - e->micStart) * e->rate);
    for (int k = 0; e->micOn && k < n; k++) {
        double re = 0, im = 0, w = M_PI * k / n;
        for (int j = 0; j < 1024; j++) {
            long i = end - 1024 + j;
            float x = i >= 0 ? mic_sample(e, i) : 0;
            re += x * cos(w * j); im -= x * sin(w * j);
        }
        o[k] = (float)(sqrt(re * re + im * im) / 512);
    }
    (*env)->SetFloatArrayRegion(env, out, 0, n, o);
    free(o);
    return n;
}

/* Up to 64 readings (song time, playing, midi or NaN, clarity, volume) into [out]. */
JNIEXPORT jint JNICALL FN(nativePollPitch)(JNIEnv *env, jclass c, jlong h, jdoubleArray out) {
    Engine *e = E;
    mic_advance(e);
    int n = e->nreadings, room = (*env)->GetArrayLength(env, out) / 5;
    if (n > room) n = room;
    (*env)->SetDoubleArrayRegion(env, out, 0, n * 5, e->readings);
    memmove(e->readings, e->readings + 5 * n, sizeof(double) * 5 * (e->nreadings - n));
    e->nreadings -= n;
    return n;
}

JNIEXPORT void JNICALL FN(nativeRecordStart)(JNIEnv *env, jclass c, jlong h) {
    Engine *e = E;
    if (!e->micOn) FN(nativeMicStart)(env, c, h);
    clock_update(e);
    e->recording = 1; e->nsegments = 0;
    e->recStart = e->recEnd = (long)((now_sec() - e->micStart) * e->rate);
    take_segment(e);
}
JNIEXPORT void JNICALL FN(nativeRecordStop)(JNIEnv *env, jclass c, jlong h) {
    Engine *e = E;
    if (!e->recording) return;
    mic_advance(e);
    e->recEnd = (long)((now_sec() - e->micStart) * e->rate);
    e->recording = 0;
}
JNIEXPORT jfloatArray JNICALL FN(nativeTakeSamples)(JNIEnv *env, jclass c, jlong h) {
    Engine *e = E;
    long n = e->recEnd - e->recStart;
    float *s = malloc(sizeof(float) * (n + 1));
    for (long i = 0; i < n; i++) s[i] = mic_sample(e, e->recStart + i);
    jfloatArray a = (*env)->NewFloatArray(env, (jsize)n);
    (*env)->SetFloatArrayRegion(env, a, 0, (jsize)n, s);
    free(s);
    return a;
}
JNIEXPORT jdoubleArray JNICALL FN(nativeTakeSegments)(JNIEnv *env, jclass c, jlong h) {
    Engine *e = E;
    jdoubleArray a = (*env)->NewDoubleArray(env, e->nsegments * 4);
    (*env)->SetDoubleArrayRegion(env, a, 0, e->nsegments * 4, e->segments);
    return a;
}
JNIEXPORT jdouble JNICALL FN(nativeOutputLatency)(JNIEnv *env, jclass c, jlong h) { return 0; }
JNIEXPORT jdouble JNICALL FN(nativeInputLatency)(JNIEnv *env, jclass c, jlong h) { return 0; }

/* One virtual device each way, rows "name\tid\tdefault". */
JNIEXPORT jstring JNICALL FN(nativeListDevices)(JNIEnv *env, jclass c, jboolean capture) {
    return (*env)->NewStringUTF(env, capture ? "Virtual microphone\tvirtual-in\t1\n" : "Virtual output\tvirtual-out\t1\n");
}
JNIEXPORT void JNICALL FN(nativeSetOutputDevice)(JNIEnv *env, jclass c, jlong h, jstring id) {}
JNIEXPORT void JNICALL FN(nativeSetInputDevice)(JNIEnv *env, jclass c, jlong h, jstring id) {}
JNIEXPORT jstring JNICALL FN(nativeActiveDevice)(JNIEnv *env, jclass c, jlong h, jboolean capture) {
    return (*env)->NewStringUTF(env, capture ? "virtual-in" : "virtual-out");
}
JNIEXPORT void JNICALL FN(nativeSetOutputDelay)(JNIEnv *env, jclass c, jlong h, jdouble ms) {}
JNIEXPORT jstring JNICALL FN(nativePreferredMicrophone)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jboolean JNICALL FN(nativeAllowForeground)(JNIEnv *env, jclass c, jlong pid) { return JNI_FALSE; }

/* Peaks of the mono mix, [binsPerSecond] a second, at most [maxBins]. */
JNIEXPORT jfloatArray JNICALL FN(nativeWaveform)(JNIEnv *env, jclass c, jstring path, jint bps, jint maxBins) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    Pcm pcm;
    int ok = load_audio(p, &pcm) == 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!ok) return (*env)->NewFloatArray(env, 0);
    long bins = (long)ceil((double)pcm.frames * bps / pcm.rate);
    if (bins > maxBins) bins = maxBins;
    if (bins < 0) bins = 0;
    float *o = calloc(bins + 1, sizeof(float));
    for (long i = 0; i < pcm.frames; i++) {
        long b = (long)((double)i * bps / pcm.rate);
        if (b >= bins) break;
        float s = 0;
        for (int ch = 0; ch < pcm.channels; ch++) s += pcm.data[i * pcm.channels + ch];
        s = fabsf(s / pcm.channels / 32768.f);
        if (s > o[b]) o[b] = s;
    }
    jfloatArray a = (*env)->NewFloatArray(env, (jsize)bins);
    (*env)->SetFloatArrayRegion(env, a, 0, (jsize)bins, o);
    free(o); free(pcm.data);
    return a;
}

/* MIDI per [hop] seconds of [samples], NaN where unvoiced or quieter than [minDb]. */
JNIEXPORT jfloatArray JNICALL FN(nativeAnalyzePitch)(JNIEnv *env, jclass c, jfloatArray samples, jint rate, jdouble hop, jfloat clarity, jfloat minDb) {
    jsize n = (*env)->GetArrayLength(env, samples);
    float *x = malloc(sizeof(float) * (n + 1));
    (*env)->GetFloatArrayRegion(env, samples, 0, n, x);
    int step = (int)(hop * rate); if (step < 1) step = 1;
    int frames = n / step, w = rate / 20;
    float *o = malloc(sizeof(float) * (frames + 1)), *win = calloc(w, sizeof(float));
    for (int f = 0; f < frames; f++) {
        long centre = (long)f * step + step / 2;
        for (int i = 0; i < w; i++) { long j = centre - w / 2 + i; win[i] = j >= 0 && j < n ? x[j] : 0; }
        double level = rms(win, w), cl = 0;
        double midi = level > 0 && 20 * log10(level) >= minDb ? yin(win, w, rate, &cl) : NAN;
        o[f] = cl >= clarity ? (float)midi : NAN;
    }
    jfloatArray a = (*env)->NewFloatArray(env, frames);
    (*env)->SetFloatArrayRegion(env, a, 0, frames, o);
    free(x); free(o); free(win);
    return a;
}

/* WAV to MP3 through the libmp3lame the app names. Returns 0 on success. */
JNIEXPORT jint JNICALL FN(nativeEncodeMp3)(JNIEnv *env, jclass c, jstring in, jstring out, jint kbps, jstring lame) {
    const char *ip = (*env)->GetStringUTFChars(env, in, NULL), *op = (*env)->GetStringUTFChars(env, out, NULL);
    const char *lp = (*env)->GetStringUTFChars(env, lame, NULL);
    int result = -1;
    void *lib = dlopen(lp, RTLD_NOW);
    Pcm pcm = { 0 };
    if (lib && ffmpeg_decode(ip, 0, 2, &pcm) == 0) {
        void *(*init)(void) = dlsym(lib, "lame_init");
        int (*setRate)(void *, int) = dlsym(lib, "lame_set_in_samplerate");
        int (*setChannels)(void *, int) = dlsym(lib, "lame_set_num_channels");
        int (*setRateOut)(void *, int) = dlsym(lib, "lame_set_brate");
        int (*params)(void *) = dlsym(lib, "lame_init_params");
        int (*encode)(void *, short *, int, unsigned char *, int) = dlsym(lib, "lame_encode_buffer_interleaved");
        int (*flush)(void *, unsigned char *, int) = dlsym(lib, "lame_encode_flush");
        int (*lameClose)(void *) = dlsym(lib, "lame_close");
        FILE *f = fopen(op, "wb");
        void *g = init ? init() : NULL;
        if (f && g) {
            setRate(g, pcm.rate); setChannels(g, 2); setRateOut(g, kbps);
            if (params(g) >= 0) {
                int size = 1.25 * 4096 + 7200;
                unsigned char *mp3 = malloc(size);
                result = 0;
                for (long i = 0; i < pcm.frames && result == 0; i += 4096) {
                    int n = pcm.frames - i < 4096 ? (int)(pcm.frames - i) : 4096;
                    int got = encode(g, pcm.data + 2 * i, n, mp3, size);
                    if (got < 0 || fwrite(mp3, 1, got, f) != (size_t)got) result = -2;
                }
                int got = flush(g, mp3, size);
                if (got < 0 || fwrite(mp3, 1, got, f) != (size_t)got) result = -2;
                free(mp3);
            }
            lameClose(g);
        }
        if (f && fclose(f) != 0) result = -2;
        free(pcm.data);
    }
    if (lib) dlclose(lib);
    (*env)->ReleaseStringUTFChars(env, in, ip); (*env)->ReleaseStringUTFChars(env, out, op);
    (*env)->ReleaseStringUTFChars(env, lame, lp);
    return result;
}

/* ---------- licence, models, transcription ---------- */

/* Every licence is refused and the status is always "not licensed". */
JNIEXPORT jint JNICALL FN(nativeLicenseSet)(JNIEnv *env, jclass c, jstring token) { return -1; }
JNIEXPORT jint JNICALL FN(nativeLicenseStatus)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jlong JNICALL FN(nativeLicenseExpires)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT void JNICALL FN(nativeLicenseClear)(JNIEnv *env, jclass c) {}
static jlong licenseClock = 0;
JNIEXPORT void JNICALL FN(nativeLicenseSeedClock)(JNIEnv *env, jclass c, jlong latest) { if (latest > licenseClock) licenseClock = latest; }
JNIEXPORT jlong JNICALL FN(nativeLicenseClock)(JNIEnv *env, jclass c) {
    struct timespec ts; clock_gettime(CLOCK_REALTIME, &ts);
    jlong now = (jlong)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
    if (now > licenseClock) licenseClock = now;
    return licenseClock;
}
JNIEXPORT jint JNICALL FN(nativePerformanceCores)(JNIEnv *env, jclass c) { return 0; }

/* Encrypted models cannot be opened: size 0 makes the app report the file as unusable. */
JNIEXPORT jlong JNICALL FN(nativeModelSize)(JNIEnv *env, jclass c, jstring path) { return 0; }
JNIEXPORT void JNICALL FN(nativeModelDecrypt)(JNIEnv *env, jclass c, jstring path, jobject into) {}
JNIEXPORT jobject JNICALL FN(nativeModelAllocate)(JNIEnv *env, jclass c, jlong size) {
    void *p = malloc(size > 0 ? size : 1);
    return p ? (*env)->NewDirectByteBuffer(env, p, size) : NULL;
}
JNIEXPORT void JNICALL FN(nativeModelFree)(JNIEnv *env, jclass c, jobject buffer) { free((*env)->GetDirectBufferAddress(env, buffer)); }

/* There is no speech recogniser in the stand-in. */
JNIEXPORT jstring JNICALL FN(nativeTranscribe)(JNIEnv *env, jclass c, jstring model, jfloatArray samples, jstring language) {
    return (*env)->NewStringUTF(env, "!Lyrics recognition is not available on this computer");
}
JNIEXPORT jint JNICALL FN(nativeTranscribeProgress)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT void JNICALL FN(nativeTranscribeCancel)(JNIEnv *env, jclass c) {}

/* ---------- ProjectCrypto ---------- */

static jbyteArray bytes_of(JNIEnv *env, const unsigned char *p, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
    return a;
}

static int ed_verify(const unsigned char *pub, const unsigned char *msg, size_t n, const unsigned char *sig) {
    EVP_PKEY *k = EVP_PKEY_new_raw_public_key(EVP_PKEY_ED25519, NULL, pub, 32);
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    int ok = k && ctx && EVP_DigestVerifyInit(ctx, NULL, NULL, NULL, k) == 1 && EVP_DigestVerify(ctx, sig, 64, msg, n) == 1;
    EVP_MD_CTX_free(ctx); EVP_PKEY_free(k);
    return ok;
}

static jboolean verify_array(JNIEnv *env, const unsigned char *pub, jbyteArray message, jbyteArray signature) {
    if ((*env)->GetArrayLength(env, signature) != 64) return JNI_FALSE;
    jsize n = (*env)->GetArrayLength(env, message);
    unsigned char sig[64], *msg = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, signature, 0, 64, (jbyte *)sig);
    (*env)->GetByteArrayRegion(env, message, 0, n, (jbyte *)msg);
    int ok = ed_verify(pub, msg, n, sig);
    free(msg);
    return ok ? JNI_TRUE : JNI_FALSE;
}

#ifndef ROOT_SEED_HEX
#define ROOT_SEED_HEX ""
#endif
/* The stand-in root key: its seed is stubs/root-key.hex, built in by build.sh. */
JNIEXPORT jboolean JNICALL CR(verifyRoot)(JNIEnv *env, jobject self, jbyteArray message, jbyteArray signature) {
    const char *hex = ROOT_SEED_HEX;
    unsigned char seed[32], pub[32];
    size_t len = 32;
    if (strlen(hex) != 64) return JNI_FALSE;
    for (int i = 0; i < 32; i++) sscanf(hex + 2 * i, "%2hhx", &seed[i]);
    EVP_PKEY *k = EVP_PKEY_new_raw_private_key(EVP_PKEY_ED25519, NULL, seed, 32);
    int ok = k && EVP_PKEY_get_raw_public_key(k, pub, &len) == 1;
    EVP_PKEY_free(k);
    return ok ? verify_array(env, pub, message, signature) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL CR(verify)(JNIEnv *env, jobject self, jbyteArray publicKey, jbyteArray message, jbyteArray signature) {
    if ((*env)->GetArrayLength(env, publicKey) != 32) return JNI_FALSE;
    unsigned char pub[32];
    (*env)->GetByteArrayRegion(env, publicKey, 0, 32, (jbyte *)pub);
    return verify_array(env, pub, message, signature);
}

/* [secret] is the seed followed by the public key; the signature is 64 bytes. */
JNIEXPORT jbyteArray JNICALL CR(sign)(JNIEnv *env, jobject self, jbyteArray secret, jbyteArray message) {
    unsigned char seed[32], sig[64];
    size_t siglen = 64;
    if ((*env)->GetArrayLength(env, secret) < 32) return (*env)->NewByteArray(env, 0);
    (*env)->GetByteArrayRegion(env, secret, 0, 32, (jbyte *)seed);
    jsize n = (*env)->GetArrayLength(env, message);
    unsigned char *msg = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, message, 0, n, (jbyte *)msg);
    EVP_PKEY *k = EVP_PKEY_new_raw_private_key(EVP_PKEY_ED25519, NULL, seed, 32);
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    int ok = k && ctx && EVP_DigestSignInit(ctx, NULL, NULL, NULL, k) == 1 && EVP_DigestSign(ctx, sig, &siglen, msg, n) == 1;
    EVP_MD_CTX_free(ctx); EVP_PKEY_free(k); free(msg);
    memset(seed, 0, 32);
    return ok ? bytes_of(env, sig, 64) : (*env)->NewByteArray(env, 0);
}

/* 96 bytes: the seed, the public key, and the public key again. */
JNIEXPORT jbyteArray JNICALL CR(keyPair)(JNIEnv *env, jobject self, jbyteArray seedArray) {
    unsigned char out[96];
    size_t len = 32;
    if ((*env)->GetArrayLength(env, seedArray) != 32) return (*env)->NewByteArray(env, 0);
    (*env)->GetByteArrayRegion(env, seedArray, 0, 32, (jbyte *)out);
    EVP_PKEY *k = EVP_PKEY_new_raw_private_key(EVP_PKEY_ED25519, NULL, out, 32);
    int ok = k && EVP_PKEY_get_raw_public_key(k, out + 32, &len) == 1;
    EVP_PKEY_free(k);
    memcpy(out + 64, out + 32, 32);
    jbyteArray a = ok ? bytes_of(env, out, 96) : (*env)->NewByteArray(env, 0);
    memset(out, 0, sizeof out);
    return a;
}

/* AES-256-GCM of one block under a stand-in key mixed with the header; the block index is the
 * nonce and, with the header, the associated data. Encrypting appends the 16-byte tag; a block that
 * fails to authenticate decrypts to an empty array. */
JNIEXPORT jbyteArray JNICALL CR(containerBlock)(JNIEnv *env, jobject self, jbyteArray header, jlong index, jbyteArray data, jboolean encrypt) {
    static const char standin[] = "taltevex stand-in container key v1";
    jsize hn = (*env)->GetArrayLength(env, header), n = (*env)->GetArrayLength(env, data);
    unsigned char *hdr = malloc(hn + 8), *in = malloc(n + 1), *out = malloc(n + 16), key[32], iv[12] = { 0 };
    (*env)->GetByteArrayRegion(env, header, 0, hn, (jbyte *)hdr);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)in);
    for (int i = 0; i < 8; i++) iv[4 + i] = hdr[hn + i] = (unsigned char)((uint64_t)index >> (8 * i));
    EVP_MD_CTX *md = EVP_MD_CTX_new();
    EVP_DigestInit_ex(md, EVP_sha256(), NULL);
    EVP_DigestUpdate(md, standin, sizeof standin); EVP_DigestUpdate(md, hdr, hn);
    EVP_DigestFinal_ex(md, key, NULL);
    EVP_MD_CTX_free(md);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int len = 0, total = -1, body = encrypt ? n : n - 16;
    if (body >= 0 && EVP_CipherInit_ex(ctx, EVP_aes_256_gcm(), NULL, key, iv, encrypt ? 1 : 0) == 1 &&
        EVP_CipherUpdate(ctx, NULL, &len, hdr, hn + 8) == 1 &&
        EVP_CipherUpdate(ctx, out, &len, in, body) == 1) {
        total = len;
        if (!encrypt) EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_TAG, 16, in + body);
        if (EVP_CipherFinal_ex(ctx, out + total, &len) != 1) total = -1;
        else if (encrypt && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_GET_TAG, 16, out + total) == 1) total += 16;
    }
    EVP_CIPHER_CTX_free(ctx);
    jbyteArray a = total >= 0 ? bytes_of(env, out, total) : (*env)->NewByteArray(env, 0);
    memset(in, 0, n); memset(out, 0, n + 16); memset(key, 0, 32);
    free(hdr); free(in); free(out);
    return a;
}
