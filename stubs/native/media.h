/* Stand-in for the media library's native muxer and joiner (part of librecorder): the cores
 * behind the Mp4Writer and Mp4Concat natives, shared with the SwRecorder natives. */
#ifndef MEDIA_H
#define MEDIA_H

typedef struct Mp4Writer Mp4Writer;
typedef struct Mp4Concat Mp4Concat;

/* Mp4Writer: type 0 = audio (AAC), 1 = video (H.264); flags are MediaCodec buffer flags. */
Mp4Writer *mw_new(void);
int mw_open(Mp4Writer *w, const char *path);
int mw_add_video(Mp4Writer *w, int width, int height, int fps, int rotation);
int mw_add_audio(Mp4Writer *w, int sample_rate, int channels, int frame_size);
int mw_write(Mp4Writer *w, const unsigned char *buf, int len, int type, int flags);
int mw_close(Mp4Writer *w);
void mw_free(Mp4Writer *w);

/* Mp4Concat: init takes the streams of one file, concat appends every packet of a file. */
Mp4Concat *mc_new(void);
void mc_set_desc(Mp4Concat *c, const char *desc);
int mc_init(Mp4Concat *c, const char *in, const char *out);
int mc_concat(Mp4Concat *c, const char *in);
void mc_destroy(Mp4Concat *c);

#endif
