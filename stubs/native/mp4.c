/* Stand-in for the media library's native Mp4Writer and Mp4Concat (part of librecorder): muxes
 * encoded H.264/AAC buffers into an MP4 and joins MP4 segments, with Debian's libavformat. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavutil/display.h>
#include "media.h"

#define MAX_PENDING 256
#define MAX_STREAMS 8

struct Mp4Writer {
    AVFormatContext *oc;
    AVStream *st[2];          /* indexed by type: 0 audio, 1 video */
    AVRational tb[2];         /* time base of the counted timestamps */
    int64_t count[2];         /* no timestamps come in: pts is the packet count */
    int frame_size;
    int header;
    AVPacket *pending[MAX_PENDING];
    int pending_type[MAX_PENDING];
    int npending;
};

struct Mp4Concat {
    char *desc;
    AVFormatContext *oc;
    int64_t offset[MAX_STREAMS];
};

Mp4Writer *mw_new(void) { return calloc(1, sizeof(Mp4Writer)); }

int mw_open(Mp4Writer *w, const char *path)
{
    mw_close(w);
    if (avformat_alloc_output_context2(&w->oc, NULL, "mp4", path) < 0)
        return -1;
    if (avio_open(&w->oc->pb, path, AVIO_FLAG_WRITE) < 0) {
        avformat_free_context(w->oc);
        w->oc = NULL;
        return -1;
    }
    return 0;
}

int mw_add_video(Mp4Writer *w, int width, int height, int fps, int rotation)
{
    AVStream *st;
    if (!w->oc || w->st[1] || fps <= 0 || !(st = avformat_new_stream(w->oc, NULL)))
        return -1;
    st->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
    st->codecpar->codec_id = AV_CODEC_ID_H264;
    st->codecpar->width = width;
    st->codecpar->height = height;
    st->time_base = w->tb[1] = (AVRational){1, fps};
    if (rotation & 3) {
        /* rotation is clockwise in quarter turns, as av_display_rotation_set takes it */
        int32_t *m = (int32_t *)av_stream_new_side_data(st, AV_PKT_DATA_DISPLAYMATRIX, 9 * sizeof(int32_t));
        if (m)
            av_display_rotation_set(m, 90.0 * (rotation & 3));
    }
    w->st[1] = st;
    return 0;
}

int mw_add_audio(Mp4Writer *w, int sample_rate, int channels, int frame_size)
{
    AVStream *st;
    if (!w->oc || w->st[0] || sample_rate <= 0 || !(st = avformat_new_stream(w->oc, NULL)))
        return -1;
    st->codecpar->codec_type = AVMEDIA_TYPE_AUDIO;
    st->codecpar->codec_id = AV_CODEC_ID_AAC;
    st->codecpar->sample_rate = sample_rate;
    av_channel_layout_default(&st->codecpar->ch_layout, channels);
    st->codecpar->frame_size = frame_size;
    st->time_base = w->tb[0] = (AVRational){1, sample_rate};
    w->frame_size = frame_size;
    w->st[0] = st;
    return 0;
}

static int write_packet(Mp4Writer *w, AVPacket *pkt, int type)
{
    int ret;
    av_packet_rescale_ts(pkt, w->tb[type], w->st[type]->time_base);
    ret = av_interleaved_write_frame(w->oc, pkt);
    av_packet_free(&pkt);
    return ret < 0 ? -1 : 0;
}

/* The header needs every track's codec config, so packets wait until all have come. */
static int try_header(Mp4Writer *w)
{
    int i, ret = 0;
    for (i = 0; i < 2; i++)
        if (w->st[i] && w->st[i]->codecpar->extradata_size == 0)
            return 0;
    if (avformat_write_header(w->oc, NULL) < 0)
        return -1;
    w->header = 1;
    for (i = 0; i < w->npending; i++)
        if (write_packet(w, w->pending[i], w->pending_type[i]) < 0)
            ret = -1;
    w->npending = 0;
    return ret;
}

int mw_write(Mp4Writer *w, const unsigned char *buf, int len, int type, int flags)
{
    AVStream *st;
    AVPacket *pkt;
    if (!w->oc || type < 0 || type > 1 || !(st = w->st[type]) || len <= 0)
        return -1;
    if (flags & 2) { /* BUFFER_FLAG_CODEC_CONFIG: SPS/PPS or AudioSpecificConfig */
        if (w->header)
            return 0;
        av_freep(&st->codecpar->extradata);
        st->codecpar->extradata = av_mallocz(len + AV_INPUT_BUFFER_PADDING_SIZE);
        if (!st->codecpar->extradata)
            return -1;
        memcpy(st->codecpar->extradata, buf, len);
        st->codecpar->extradata_size = len;
        return try_header(w);
    }
    if (!(pkt = av_packet_alloc()) || av_new_packet(pkt, len) < 0) {
        av_packet_free(&pkt);
        return -1;
    }
    memcpy(pkt->data, buf, len);
    pkt->stream_index = st->index;
    pkt->duration = type == 1 ? 1 : w->frame_size;
    pkt->pts = pkt->dts = w->count[type]++ * pkt->duration;
    if (type == 0 || (flags & 1)) /* BUFFER_FLAG_KEY_FRAME */
        pkt->flags |= AV_PKT_FLAG_KEY;
    if (w->header)
        return write_packet(w, pkt, type);
    if (w->npending == MAX_PENDING) {
        av_packet_free(&pkt);
        return -1;
    }
    w->pending_type[w->npending] = type;
    w->pending[w->npending++] = pkt;
    return 0;
}

int mw_close(Mp4Writer *w)
{
    int i;
    if (!w->oc)
        return 0;
    if (w->header)
        av_write_trailer(w->oc);
    avio_closep(&w->oc->pb);
    avformat_free_context(w->oc);
    for (i = 0; i < w->npending; i++)
        av_packet_free(&w->pending[i]);
    memset(w, 0, sizeof(*w));
    return 0;
}

void mw_free(Mp4Writer *w)
{
    if (w) {
        mw_close(w);
        free(w);
    }
}

Mp4Concat *mc_new(void) { return calloc(1, sizeof(Mp4Concat)); }

void mc_set_desc(Mp4Concat *c, const char *desc)
{
    free(c->desc);
    c->desc = desc ? strdup(desc) : NULL;
}

static int open_input(AVFormatContext **ic, const char *in)
{
    if (avformat_open_input(ic, in, NULL, NULL) < 0)
        return -1;
    if (avformat_find_stream_info(*ic, NULL) < 0) {
        avformat_close_input(ic);
        return -1;
    }
    return 0;
}

/* Creates the output with the streams of in and writes its header; no packets are copied. */
int mc_init(Mp4Concat *c, const char *in, const char *out)
{
    AVFormatContext *ic = NULL;
    unsigned i;
    if (c->oc || open_input(&ic, in) < 0)
        return -1;
    if (ic->nb_streams == 0 || ic->nb_streams > MAX_STREAMS
            || avformat_alloc_output_context2(&c->oc, NULL, "mp4", out) < 0)
        goto fail;
    for (i = 0; i < ic->nb_streams; i++) {
        AVStream *is = ic->streams[i], *os = avformat_new_stream(c->oc, NULL);
        size_t size;
        uint8_t *matrix = av_stream_get_side_data(is, AV_PKT_DATA_DISPLAYMATRIX, &size);
        if (!os || avcodec_parameters_copy(os->codecpar, is->codecpar) < 0)
            goto fail;
        os->codecpar->codec_tag = 0;
        os->time_base = is->time_base;
        if (matrix) {
            uint8_t *m = av_stream_new_side_data(os, AV_PKT_DATA_DISPLAYMATRIX, size);
            if (m)
                memcpy(m, matrix, size);
        }
        c->offset[i] = 0;
    }
    if (c->desc)
        av_dict_set(&c->oc->metadata, "description", c->desc, 0);
    if (avio_open(&c->oc->pb, out, AVIO_FLAG_WRITE) < 0)
        goto fail;
    if (avformat_write_header(c->oc, NULL) < 0) {
        avio_closep(&c->oc->pb);
        goto fail;
    }
    avformat_close_input(&ic);
    return 0;
fail:
    avformat_free_context(c->oc);
    c->oc = NULL;
    avformat_close_input(&ic);
    return -1;
}

/* Appends every packet of in, each stream continuing where its previous file ended. */
int mc_concat(Mp4Concat *c, const char *in)
{
    AVFormatContext *ic = NULL;
    AVPacket *pkt;
    int64_t end[MAX_STREAMS];
    unsigned i;
    int ret = 0;
    if (!c->oc || open_input(&ic, in) < 0)
        return -1;
    if (ic->nb_streams != c->oc->nb_streams || !(pkt = av_packet_alloc())) {
        avformat_close_input(&ic);
        return -1;
    }
    for (i = 0; i < ic->nb_streams; i++) {
        end[i] = c->offset[i];
        if (ic->streams[i]->codecpar->codec_type != c->oc->streams[i]->codecpar->codec_type)
            ret = -1;
    }
    while (ret == 0 && av_read_frame(ic, pkt) >= 0) {
        int s = pkt->stream_index;
        AVStream *os = c->oc->streams[s];
        int64_t e;
        av_packet_rescale_ts(pkt, ic->streams[s]->time_base, os->time_base);
        if (pkt->pts != AV_NOPTS_VALUE)
            pkt->pts += c->offset[s];
        if (pkt->dts != AV_NOPTS_VALUE)
            pkt->dts += c->offset[s];
        e = (pkt->pts != AV_NOPTS_VALUE ? pkt->pts : pkt->dts) + pkt->duration;
        if (e > end[s])
            end[s] = e;
        if (av_interleaved_write_frame(c->oc, pkt) < 0)
            ret = -1;
        av_packet_unref(pkt);
    }
    for (i = 0; i < ic->nb_streams; i++)
        c->offset[i] = end[i];
    av_packet_free(&pkt);
    avformat_close_input(&ic);
    return ret;
}

void mc_destroy(Mp4Concat *c)
{
    if (c->oc) {
        av_write_trailer(c->oc);
        avio_closep(&c->oc->pb);
        avformat_free_context(c->oc);
    }
    free(c->desc);
    free(c);
}

/* ---- JNI: com.media.format.Mp4Writer / Mp4Concat keep the context in long mNativeHandle ---- */

static void *get_handle(JNIEnv *env, jobject thiz)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeHandle", "J");
    return (void *)(intptr_t)(*env)->GetLongField(env, thiz, f);
}

static void set_handle(JNIEnv *env, jobject thiz, void *p)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeHandle", "J");
    (*env)->SetLongField(env, thiz, f, (jlong)(intptr_t)p);
}

JNIEXPORT void JNICALL Java_com_media_format_Mp4Writer_getNativeHandler(JNIEnv *env, jobject thiz)
{
    set_handle(env, thiz, mw_new());
}

JNIEXPORT void JNICALL Java_com_media_format_Mp4Writer_releaseNativeHandler(JNIEnv *env, jobject thiz)
{
    mw_free(get_handle(env, thiz));
    set_handle(env, thiz, NULL);
}

JNIEXPORT jint JNICALL Java_com_media_format_Mp4Writer_nativeOpen(JNIEnv *env, jobject thiz, jstring path)
{
    Mp4Writer *w = get_handle(env, thiz);
    const char *p;
    int ret;
    if (!w || !path)
        return -1;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    ret = mw_open(w, p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_media_format_Mp4Writer_nativeAddVideoSource(JNIEnv *env, jobject thiz,
        jint width, jint height, jint fps, jint rotation)
{
    Mp4Writer *w = get_handle(env, thiz);
    return w ? mw_add_video(w, width, height, fps, rotation) : -1;
}

JNIEXPORT jint JNICALL Java_com_media_format_Mp4Writer_nativeAddAudioSource(JNIEnv *env, jobject thiz,
        jint sample_rate, jint channels, jint frame_size)
{
    Mp4Writer *w = get_handle(env, thiz);
    return w ? mw_add_audio(w, sample_rate, channels, frame_size) : -1;
}

JNIEXPORT jint JNICALL Java_com_media_format_Mp4Writer_nativeWrite(JNIEnv *env, jobject thiz,
        jbyteArray buf, jint len, jint type, jint flags)
{
    Mp4Writer *w = get_handle(env, thiz);
    jbyte *data;
    int ret;
    if (!w || !buf || len > (*env)->GetArrayLength(env, buf))
        return -1;
    data = (*env)->GetByteArrayElements(env, buf, NULL);
    ret = mw_write(w, (const unsigned char *)data, len, type, flags);
    (*env)->ReleaseByteArrayElements(env, buf, data, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_media_format_Mp4Writer_nativeClose(JNIEnv *env, jobject thiz)
{
    Mp4Writer *w = get_handle(env, thiz);
    return w ? mw_close(w) : 0;
}

JNIEXPORT void JNICALL Java_com_media_format_Mp4Concat_getNativeHandler(JNIEnv *env, jobject thiz)
{
    set_handle(env, thiz, mc_new());
}

JNIEXPORT void JNICALL Java_com_media_format_Mp4Concat_nativeSetMp4Description(JNIEnv *env, jobject thiz, jstring desc)
{
    Mp4Concat *c = get_handle(env, thiz);
    const char *d;
    if (!c)
        return;
    d = desc ? (*env)->GetStringUTFChars(env, desc, NULL) : NULL;
    mc_set_desc(c, d);
    if (d)
        (*env)->ReleaseStringUTFChars(env, desc, d);
}

JNIEXPORT jint JNICALL Java_com_media_format_Mp4Concat_nativeInit(JNIEnv *env, jobject thiz, jstring in, jstring out)
{
    Mp4Concat *c = get_handle(env, thiz);
    const char *i, *o;
    int ret;
    if (!c)
        return -1;
    i = (*env)->GetStringUTFChars(env, in, NULL);
    o = (*env)->GetStringUTFChars(env, out, NULL);
    ret = mc_init(c, i, o);
    (*env)->ReleaseStringUTFChars(env, in, i);
    (*env)->ReleaseStringUTFChars(env, out, o);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_media_format_Mp4Concat_nativeConcat(JNIEnv *env, jobject thiz, jstring in)
{
    Mp4Concat *c = get_handle(env, thiz);
    const char *i;
    int ret;
    if (!c || !in)
        return -1;
    i = (*env)->GetStringUTFChars(env, in, NULL);
    ret = mc_concat(c, i);
    (*env)->ReleaseStringUTFChars(env, in, i);
    return ret;
}

JNIEXPORT void JNICALL Java_com_media_format_Mp4Concat_nativeDestroy(JNIEnv *env, jobject thiz)
{
    Mp4Concat *c = get_handle(env, thiz);
    if (c)
        mc_destroy(c);
    set_handle(env, thiz, NULL);
}
