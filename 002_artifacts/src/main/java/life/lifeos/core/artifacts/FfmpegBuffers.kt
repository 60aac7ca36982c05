/*
 * Owns one native FFmpeg packet and two frames, which are allocated on construction and freed in
 * reverse order by close, so one close releases all three.
 */
package life.lifeos.core.artifacts

import org.bytedeco.ffmpeg.avcodec.AVPacket
import org.bytedeco.ffmpeg.avutil.AVFrame
import org.bytedeco.ffmpeg.global.avcodec
import org.bytedeco.ffmpeg.global.avutil

class FfmpegBuffers : AutoCloseable {
    val packet: AVPacket = avcodec.av_packet_alloc()
    val frame: AVFrame = avutil.av_frame_alloc()
    val filtered: AVFrame = avutil.av_frame_alloc()

    override fun close() {
        avutil.av_frame_free(filtered)
        avutil.av_frame_free(frame)
        avcodec.av_packet_free(packet)
    }
}
