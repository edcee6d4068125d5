/* Stand-in for the media library's native software recorder (the SwRecorder natives of
 * librecorder), on Debian's FFmpeg libraries: decodes the sound to 16-bit PCM frames of 1024
 * samples, encodes the NV21 camera frames (H.264) and the PCM handed back (AAC) into one MP4 per
 * held segment under <dir>/tmp/, joins the segments and calls back into SwRecorder.
 * Not written, as nothing reaches them: setWatermark, setTimer, killTimer, recorderUndo,
 * decoderSeek. */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/opt.h>
#include <libswresample/swresample.h>
#include <libswscale/swscale.h>
#include "media.h"

#define MAX_RECORDERS 16
#define MAX_SEGMENTS 256
#define PCM_SAMPLES 1024
#define VIDEO_BITRATE 800000

enum { PREVIEW = 1, PROCESS = 2, FAILED = -1 };

typedef struct {
    int width, height, fps;
    int sample_rate, bitrate, channels;
    int camtype, orientation;
    char *desc, *path, *tmpdir;
    char *segs[MAX_SEGMENTS];
    int nsegs;
    int stopped;
    /* latest camera frame */
    uint8_t *nv21;
    int has_frame;
    /* open segment */
    Mp4Writer *mw;
    char *seg;
    AVCodecContext *venc, *aenc;
    AVFrame *vframe, *aframe;
    AVPacket *pkt;
    struct SwsContext *sws;
    SwrContext *swr;
    int64_t start_ms, vcount, apts;
    /* sound decoder */
    AVFormatContext *dfmt;
    AVCodecContext *dec;
    SwrContext *dswr;
    AVAudioFifo *fifo;
    AVPacket *dpkt;
    AVFrame *dframe;
    int dstream, drate, dchannels, deof, dfinished;
} Rec;

/* SwRecorder keeps only an int handle (mNativeRecorder): an index into this table. */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static Rec *g_recs[MAX_RECORDERS];

static jfieldID handle_field(JNIEnv *env, jobject thiz)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeRecorder", "I");
}

static Rec *rec_get(JNIEnv *env, jobject thiz, int create)
{
    int i = (*env)->GetIntField(env, thiz, handle_field(env, thiz));
    if (i > 0 && i <= MAX_RECORDERS && g_recs[i - 1])
        return g_recs[i - 1];
    if (!create)
        return NULL;
    for (i = 0; i < MAX_RECORDERS && g_recs[i]; i++)
        ;
    if (i == MAX_RECORDERS || !(g_recs[i] = calloc(1, sizeof(Rec))))
        return NULL;
    g_recs[i]->fps = 20;
    g_recs[i]->sample_rate = 44100;
    g_recs[i]->channels = 2;
    (*env)->SetIntField(env, thiz, handle_field(env, thiz), i + 1);
    return g_recs[i];
}

#define ENTER(create) pthread_mutex_lock(&g_lock); Rec *r = rec_get(env, thiz, create)
#define LEAVE pthread_mutex_unlock(&g_lock)

static char *jstr(JNIEnv *env, jstring s)
{
    const char *c;
    char *copy;
    if (!s)
        return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static int64_t now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* ---- segments ---- */

static void drain(Rec *r, AVCodecContext *enc, int type)
{
    while (avcodec_receive_packet(enc, r->pkt) == 0) {
        mw_write(r->mw, r->pkt->data, r->pkt->size, type, (r->pkt->flags & AV_PKT_FLAG_KEY) ? 1 : 0);
        av_packet_unref(r->pkt);
    }
}

static void encode_video(Rec *r)
{
    const uint8_t *src[4];
    int stride[4] = {r->width, r->width, 0, 0};
    src[0] = r->nv21;
    src[1] = r->nv21 + r->width * r->height;
    if (r->camtype == 1) { /* front camera: rows flipped, as YuvSource mirrors */
        src[0] += (r->height - 1) * r->width;
        src[1] += (r->height / 2 - 1) * r->width;
        stride[0] = stride[1] = -r->width;
    }
    if (av_frame_make_writable(r->vframe) < 0)
        return;
    sws_scale(r->sws, src, stride, 0, r->height, r->vframe->data, r->vframe->linesize);
    r->vframe->pts = r->vcount++;
    if (avcodec_send_frame(r->venc, r->vframe) == 0)
        drain(r, r->venc, 1);
}

static void encode_audio(Rec *r, const uint8_t *pcm, int samples)
{
    if (swr_convert(r->swr, NULL, 0, &pcm, samples) < 0)
        return;
    while (swr_get_out_samples(r->swr, 0) >= r->aenc->frame_size) {
        if (av_frame_make_writable(r->aframe) < 0
                || swr_convert(r->swr, r->aframe->data, r->aenc->frame_size, NULL, 0) <= 0)
            return;
        r->aframe->pts = r->apts;
        r->apts += r->aenc->frame_size;
        if (avcodec_send_frame(r->aenc, r->aframe) == 0)
            drain(r, r->aenc, 0);
    }
}

static void free_segment(Rec *r)
{
    mw_free(r->mw);
    r->mw = NULL;
    avcodec_free_context(&r->venc);
    avcodec_free_context(&r->aenc);
    av_frame_free(&r->vframe);
    av_frame_free(&r->aframe);
    av_packet_free(&r->pkt);
    sws_freeContext(r->sws);
    r->sws = NULL;
    swr_free(&r->swr);
}

static AVCodecContext *open_encoder(enum AVCodecID id)
{
    const AVCodec *codec = avcodec_find_encoder(id);
    AVCodecContext *c = codec ? avcodec_alloc_context3(codec) : NULL;
    if (c)
        c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    return c;
}

static int open_segment(Rec *r)
{
    char name[64];
    AVChannelLayout layout;
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    snprintf(name, sizeof(name), "%lld.mp4", ts.tv_sec * 1000LL + ts.tv_nsec / 1000000);
    r->seg = malloc(strlen(r->tmpdir) + strlen(name) + 1);
    sprintf(r->seg, "%s%s", r->tmpdir, name);
    r->mw = mw_new();
    r->pkt = av_packet_alloc();
    if (!r->mw || !r->pkt || mw_open(r->mw, r->seg) < 0)
        goto fail;

    if (!(r->venc = open_encoder(AV_CODEC_ID_H264)))
        goto fail;
    r->venc->width = r->width;
    r->venc->height = r->height;
    r->venc->time_base = (AVRational){1, r->fps};
    r->venc->framerate = (AVRational){r->fps, 1};
    r->venc->pix_fmt = AV_PIX_FMT_YUV420P;
    r->venc->bit_rate = VIDEO_BITRATE;
    r->venc->gop_size = r->fps;
    r->venc->max_b_frames = 0;
    av_opt_set(r->venc->priv_data, "preset", "ultrafast", 0);
    av_opt_set(r->venc->priv_data, "tune", "zerolatency", 0);
    if (avcodec_open2(r->venc, NULL, NULL) < 0)
        goto fail;

    if (!(r->aenc = open_encoder(AV_CODEC_ID_AAC)))
        goto fail;
    av_channel_layout_default(&layout, r->channels);
    av_channel_layout_copy(&r->aenc->ch_layout, &layout);
    r->aenc->sample_rate = r->sample_rate;
    r->aenc->sample_fmt = AV_SAMPLE_FMT_FLTP;
    r->aenc->time_base = (AVRational){1, r->sample_rate};
    if (r->bitrate > 0)
        r->aenc->bit_rate = r->bitrate;
    if (avcodec_open2(r->aenc, NULL, NULL) < 0)
        goto fail;

    r->vframe = av_frame_alloc();
    r->aframe = av_frame_alloc();
    if (!r->vframe || !r->aframe)
        goto fail;
    r->vframe->format = AV_PIX_FMT_YUV420P;
    r->vframe->width = r->width;
    r->vframe->height = r->height;
    r->aframe->format = AV_SAMPLE_FMT_FLTP;
    r->aframe->sample_rate = r->sample_rate;
    r->aframe->nb_samples = r->aenc->frame_size;
    av_channel_layout_copy(&r->aframe->ch_layout, &layout);
    if (av_frame_get_buffer(r->vframe, 0) < 0 || av_frame_get_buffer(r->aframe, 0) < 0)
        goto fail;
    r->sws = sws_getContext(r->width, r->height, AV_PIX_FMT_NV21, r->width, r->height,
                            AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
    if (!r->sws || swr_alloc_set_opts2(&r->swr, &layout, AV_SAMPLE_FMT_FLTP, r->sample_rate,
                                       &layout, AV_SAMPLE_FMT_S16, r->sample_rate, 0, NULL) < 0
            || swr_init(r->swr) < 0)
        goto fail;

    /* rotation in quarter turns clockwise, from the camera's orientation in degrees */
    if (mw_add_video(r->mw, r->width, r->height, r->fps, (r->orientation / 90) & 3) < 0
            || mw_add_audio(r->mw, r->sample_rate, r->channels, r->aenc->frame_size) < 0
            || mw_write(r->mw, r->venc->extradata, r->venc->extradata_size, 1, 2) < 0
            || mw_write(r->mw, r->aenc->extradata, r->aenc->extradata_size, 0, 2) < 0)
        goto fail;
    r->start_ms = now_ms();
    r->vcount = r->apts = 0;
    return 0;
fail:
    free_segment(r);
    unlink(r->seg);
    free(r->seg);
    r->seg = NULL;
    return -1;
}

static void close_segment(Rec *r)
{
    if (!r->mw)
        return;
    if (avcodec_send_frame(r->venc, NULL) == 0)
        drain(r, r->venc, 1);
    if (avcodec_send_frame(r->aenc, NULL) == 0)
        drain(r, r->aenc, 0);
    mw_close(r->mw);
    free_segment(r);
    if (r->nsegs < MAX_SEGMENTS)
        r->segs[r->nsegs++] = r->seg;
    else
        free(r->seg);
    r->seg = NULL;
}

static void free_decoder(Rec *r)
{
    avformat_close_input(&r->dfmt);
    avcodec_free_context(&r->dec);
    swr_free(&r->dswr);
    if (r->fifo)
        av_audio_fifo_free(r->fifo);
    r->fifo = NULL;
    av_packet_free(&r->dpkt);
    av_frame_free(&r->dframe);
}

/* ---- joining: a thread per call, as the callers expect the result through the callback ---- */

typedef struct {
    JavaVM *vm;
    jobject thiz;
    char *out, *desc;
    char *segs[MAX_SEGMENTS];
    int nsegs, flag;
} Job;

static int join(Job *j)
{
    Mp4Concat *c;
    int i, ok = 0;
    if (j->nsegs == 0 || !(c = mc_new()))
        return -1;
    mc_set_desc(c, j->desc);
    for (i = 0; i < j->nsegs && !ok; i++)
        ok = mc_init(c, j->segs[i], j->out) == 0;
    for (i = 0; i < j->nsegs && ok; i++)
        ok = mc_concat(c, j->segs[i]) == 0;
    mc_destroy(c);
    return ok ? 0 : -1;
}

static void call_finished(JNIEnv *env, jobject thiz, int flag, const char *file)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz),
                                      "recorderFinishedCallback", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, thiz, m, flag, file ? (*env)->NewStringUTF(env, file) : NULL);
    (*env)->ExceptionClear(env);
}

static void *join_thread(void *arg)
{
    Job *j = arg;
    JNIEnv *env;
    int i, ret = join(j);
    if (ret == 0 && j->flag == PROCESS)
        for (i = 0; i < j->nsegs; i++)
            unlink(j->segs[i]);
    if ((*j->vm)->AttachCurrentThread(j->vm, (void **)&env, NULL) == 0) {
        call_finished(env, j->thiz, ret == 0 ? j->flag : FAILED, j->out);
        (*env)->DeleteGlobalRef(env, j->thiz);
        (*j->vm)->DetachCurrentThread(j->vm);
    }
    for (i = 0; i < j->nsegs; i++)
        free(j->segs[i]);
    free(j->out);
    free(j->desc);
    free(j);
    return NULL;
}

static void start_join(JNIEnv *env, jobject thiz, int flag)
{
    Job *j = calloc(1, sizeof(Job));
    pthread_t t;
    int i;
    ENTER(0);
    if (j && r) {
        j->out = r->path ? strdup(r->path) : NULL;
        j->desc = r->desc ? strdup(r->desc) : NULL;
        for (i = 0; i < r->nsegs; i++)
            j->segs[i] = strdup(r->segs[i]);
        j->nsegs = r->nsegs;
    }
    LEAVE;
    if (!j)
        return;
    j->flag = flag;
    (*env)->GetJavaVM(env, &j->vm);
    j->thiz = (*env)->NewGlobalRef(env, thiz);
    if (!j->out)
        j->nsegs = 0;
    if (pthread_create(&t, NULL, join_thread, j) == 0)
        pthread_detach(t);
    else
        join_thread(j);
}

/* ---- JNI: com.media.recorder.SwRecorder ---- */

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_media_recorder_SwRecorder_##name

JNI(jboolean, recorderInit)(JNIEnv *env, jobject thiz)
{
    ENTER(1);
    LEAVE;
    return r ? JNI_TRUE : JNI_FALSE;
}

JNI(void, recorderRelease)(JNIEnv *env, jobject thiz)
{
    int i;
    ENTER(0);
    if (r) {
        close_segment(r);
        free_decoder(r);
        for (i = 0; i < r->nsegs; i++) {
            unlink(r->segs[i]);
            free(r->segs[i]);
        }
        free(r->desc);
        free(r->path);
        free(r->tmpdir);
        free(r->nv21);
        for (i = 0; i < MAX_RECORDERS; i++)
            if (g_recs[i] == r)
                g_recs[i] = NULL;
        free(r);
        (*env)->SetIntField(env, thiz, handle_field(env, thiz), 0);
    }
    LEAVE;
}

JNI(jint, setAudioParam)(JNIEnv *env, jobject thiz, jint sample_rate, jint bitrate, jint channels)
{
    ENTER(1);
    if (r) {
        r->sample_rate = sample_rate;
        r->bitrate = bitrate;
        r->channels = channels;
    }
    LEAVE;
    return r ? 0 : -1;
}

JNI(jint, setVideoParam)(JNIEnv *env, jobject thiz, jint width, jint height, jint fps)
{
    ENTER(1);
    if (r && !r->mw) {
        if (width != r->width || height != r->height) {
            free(r->nv21);
            r->nv21 = NULL;
            r->has_frame = 0;
        }
        r->width = width;
        r->height = height;
        r->fps = fps > 0 ? fps : r->fps;
    }
    LEAVE;
    return r ? 0 : -1;
}

/* The frame size comes from setVideoParam, as in HwRecorder. */
JNI(void, setVideoSize)(JNIEnv *env, jobject thiz, jint width, jint height)
{
}

JNI(void, setCameraInfo)(JNIEnv *env, jobject thiz, jint camtype, jint orientation)
{
    ENTER(1);
    if (r) {
        r->camtype = camtype;
        r->orientation = orientation;
    }
    LEAVE;
}

JNI(void, setMP4Description)(JNIEnv *env, jobject thiz, jstring desc)
{
    ENTER(1);
    if (r) {
        free(r->desc);
        r->desc = jstr(env, desc);
    }
    LEAVE;
}

/* Segments go to "tmp/" beside path, emptied first; -1 when it cannot be made. */
JNI(jint, recorderStart)(JNIEnv *env, jobject thiz, jstring path, jstring image)
{
    int ret = -1;
    ENTER(1);
    if (r && path && !r->mw) {
        char *slash;
        DIR *d;
        struct dirent *e;
        free(r->path);
        free(r->tmpdir);
        r->path = jstr(env, path);
        slash = strrchr(r->path, '/');
        r->tmpdir = malloc(strlen(r->path) + 5);
        sprintf(r->tmpdir, "%.*stmp/", slash ? (int)(slash - r->path + 1) : 0, r->path);
        if ((d = opendir(r->tmpdir))) {
            while ((e = readdir(d))) {
                char f[4096];
                if (strcmp(e->d_name, ".") && strcmp(e->d_name, "..")) {
                    snprintf(f, sizeof(f), "%s%s", r->tmpdir, e->d_name);
                    unlink(f);
                }
            }
            closedir(d);
            rmdir(r->tmpdir);
        }
        while (r->nsegs > 0)
            free(r->segs[--r->nsegs]);
        r->stopped = 0;
        ret = mkdir(r->tmpdir, 0777) == 0 ? 0 : -1;
    }
    LEAVE;
    return ret;
}

/* false starts a segment, true closes it. */
JNI(void, recorderPause)(JNIEnv *env, jobject thiz, jboolean pause)
{
    ENTER(0);
    if (r && pause)
        close_segment(r);
    else if (r && !r->mw && !r->stopped && r->tmpdir && r->width > 0)
        open_segment(r);
    LEAVE;
}

JNI(void, recorderStop)(JNIEnv *env, jobject thiz)
{
    ENTER(0);
    if (r) {
        close_segment(r);
        r->stopped = 1;
    }
    LEAVE;
}

/* Keeps the latest frame; while a segment is open, encodes it as often as the frame rate is due. */
JNI(jint, pushVideoData)(JNIEnv *env, jobject thiz, jbyteArray yuv, jlong ts, jint camtype, jint orientation)
{
    int size;
    ENTER(0);
    size = r ? r->width * r->height * 3 / 2 : 0;
    if (size <= 0 || !yuv || (*env)->GetArrayLength(env, yuv) < size) {
        LEAVE;
        return -1;
    }
    if (!r->nv21)
        r->nv21 = malloc(size);
    (*env)->GetByteArrayRegion(env, yuv, 0, size, (jbyte *)r->nv21);
    r->has_frame = 1;
    if (r->mw) {
        int64_t due = (now_ms() - r->start_ms) * r->fps / 1000 + 1;
        while (r->vcount < due)
            encode_video(r);
    }
    LEAVE;
    return 0;
}

JNI(jint, pushAudioData)(JNIEnv *env, jobject thiz, jbyteArray pcm, jlong ts)
{
    ENTER(0);
    if (r && r->mw && pcm) {
        int len = (*env)->GetArrayLength(env, pcm);
        jbyte *data = (*env)->GetByteArrayElements(env, pcm, NULL);
        encode_audio(r, (const uint8_t *)data, len / (2 * r->channels));
        (*env)->ReleaseByteArrayElements(env, pcm, data, JNI_ABORT);
    }
    LEAVE;
    return 0;
}

/* Joins the segments into the recorderStart path and keeps them: callback 1, or -1. */
JNI(jint, recorderPreview)(JNIEnv *env, jobject thiz, jstring src)
{
    start_join(env, thiz, PREVIEW);
    return 0;
}

/* Joins the segments, then deletes them: callback 2, or -1. */
JNI(void, recorderProcess)(JNIEnv *env, jobject thiz)
{
    start_join(env, thiz, PROCESS);
}

JNI(jboolean, decoderInit)(JNIEnv *env, jobject thiz, jstring path, jstring temp)
{
    char *p = jstr(env, path);
    AVChannelLayout layout;
    const AVCodec *codec = NULL;
    int ok = 0;
    ENTER(1);
    if (r && p) {
        free_decoder(r);
        if (avformat_open_input(&r->dfmt, p, NULL, NULL) == 0
                && avformat_find_stream_info(r->dfmt, NULL) >= 0
                && (r->dstream = av_find_best_stream(r->dfmt, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0)) >= 0
                && (r->dec = avcodec_alloc_context3(codec))
                && avcodec_parameters_to_context(r->dec, r->dfmt->streams[r->dstream]->codecpar) >= 0
                && avcodec_open2(r->dec, codec, NULL) == 0) {
            r->drate = r->dec->sample_rate;
            r->dchannels = r->dec->ch_layout.nb_channels > 1 ? 2 : 1;
            av_channel_layout_default(&layout, r->dchannels);
            ok = swr_alloc_set_opts2(&r->dswr, &layout, AV_SAMPLE_FMT_S16, r->drate, &r->dec->ch_layout,
                                     r->dec->sample_fmt, r->drate, 0, NULL) == 0
                 && swr_init(r->dswr) == 0
                 && (r->fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_S16, r->dchannels, PCM_SAMPLES * 4))
                 && (r->dpkt = av_packet_alloc()) && (r->dframe = av_frame_alloc());
            r->deof = r->dfinished = 0;
        }
        if (!ok)
            free_decoder(r);
    }
    LEAVE;
    free(p);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNI(void, decoderRelease)(JNIEnv *env, jobject thiz)
{
    ENTER(0);
    if (r)
        free_decoder(r);
    LEAVE;
}

JNI(jint, decoderSampleRate)(JNIEnv *env, jobject thiz)
{
    int v;
    ENTER(0);
    v = r && r->dec ? r->drate : 0;
    LEAVE;
    return v;
}

JNI(jint, decoderChannels)(JNIEnv *env, jobject thiz)
{
    int v;
    ENTER(0);
    v = r && r->dec ? r->dchannels : 0;
    LEAVE;
    return v;
}

/* in milliseconds */
JNI(jint, decoderDuration)(JNIEnv *env, jobject thiz)
{
    int v;
    ENTER(0);
    v = r && r->dfmt && r->dfmt->duration > 0 ? (int)(r->dfmt->duration / 1000) : 0;
    LEAVE;
    return v;
}

JNI(jint, decoderBitrate)(JNIEnv *env, jobject thiz)
{
    int v;
    ENTER(0);
    v = r && r->dfmt ? (int)r->dfmt->streams[r->dstream]->codecpar->bit_rate : 0;
    LEAVE;
    return v;
}

/* Number of PCM frames (1024 samples each) decoderGetPCM hands out. */
JNI(jlong, decoderFrameCounts)(JNIEnv *env, jobject thiz)
{
    jlong v;
    ENTER(0);
    v = r && r->dfmt && r->dfmt->duration > 0
        ? r->dfmt->duration * r->drate / AV_TIME_BASE / PCM_SAMPLES : 0;
    LEAVE;
    return v;
}

static void decode_more(Rec *r)
{
    int ret = av_read_frame(r->dfmt, r->dpkt);
    if (ret < 0) {
        r->deof = 1;
        avcodec_send_packet(r->dec, NULL);
    } else if (r->dpkt->stream_index != r->dstream) {
        av_packet_unref(r->dpkt);
        return;
    } else {
        avcodec_send_packet(r->dec, r->dpkt);
        av_packet_unref(r->dpkt);
    }
    while (avcodec_receive_frame(r->dec, r->dframe) == 0) {
        uint8_t *buf = NULL;
        int n = swr_get_out_samples(r->dswr, r->dframe->nb_samples);
        if (av_samples_alloc(&buf, NULL, r->dchannels, n, AV_SAMPLE_FMT_S16, 0) >= 0) {
            n = swr_convert(r->dswr, &buf, n, (const uint8_t **)r->dframe->extended_data, r->dframe->nb_samples);
            if (n > 0)
                av_audio_fifo_write(r->fifo, (void **)&buf, n);
            av_freep(&buf);
        }
        av_frame_unref(r->dframe);
    }
}

/* One frame of 1024 interleaved 16-bit samples per channel (the last one padded with silence);
 * at the end of the sound the open segment is closed, recording stops and
 * decoderFinishedCallback runs once; then null. */
JNI(jbyteArray, decoderGetPCM)(JNIEnv *env, jobject thiz, jint dot, jint count)
{
    jbyteArray out = NULL;
    int finished = 0;
    ENTER(0);
    if (r && r->dec) {
        while (av_audio_fifo_size(r->fifo) < PCM_SAMPLES && !r->deof)
            decode_more(r);
        if (av_audio_fifo_size(r->fifo) > 0) {
            int size = PCM_SAMPLES * r->dchannels * 2;
            uint8_t *buf = calloc(1, size);
            if (buf && (out = (*env)->NewByteArray(env, size))) {
                av_audio_fifo_read(r->fifo, (void **)&buf, PCM_SAMPLES);
                (*env)->SetByteArrayRegion(env, out, 0, size, (jbyte *)buf);
            }
            free(buf);
        } else if (!r->dfinished) {
            r->dfinished = finished = 1;
            close_segment(r);
            r->stopped = 1;
        }
    }
    LEAVE;
    if (finished) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "decoderFinishedCallback", "(I)V");
        (*env)->CallVoidMethod(env, thiz, m, 0);
    }
    return out;
}
