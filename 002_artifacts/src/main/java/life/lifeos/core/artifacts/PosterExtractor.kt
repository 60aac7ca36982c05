/*
 * Opens a media input, decodes its video stream and returns the first frame that comes out of a
 * display filter as a poster, with the duration in seconds when the input reports one. The input,
 * decoder, buffers and filter sit in nested use blocks, so each is closed on return or on error.
 * firstFrame reads packets up to a cap and hands them to a PosterPass, which holds the first
 * filtered image across calls.
 */
package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap
import java.io.IOException
import org.bytedeco.ffmpeg.avformat.AVStream
import org.bytedeco.ffmpeg.avutil.AVFrame
import org.bytedeco.ffmpeg.global.avcodec
import org.bytedeco.ffmpeg.global.avutil

/** Extrai o primeiro fotograma de um vídeo como pôster, com a duração quando conhecida. */
internal object PosterExtractor {
    /** Limite de pacotes lidos à procura do primeiro fotograma. */
    private const val MAX_PACKETS = 4096

    private const val MILLIS = 1000.0

    public fun extract(input: MediaInput, maxPixel: Int): VideoPoster =
        FfmpegInput.open(input).use { media ->
            val video: AVStream = media.stream(0) ?: throw IOException("video_poster_no_video")
            FfmpegDecoder.open(video).use { decoder ->
                FfmpegBuffers().use { buffers ->
                    val target = FilterInputs.displayFrame(decoder, maxPixel)
                    FrameFilter
                        .build(FilterInputs.video(decoder), target.description)
                        .use { filter ->
                            val poster = firstFrame(media, decoder, PosterPass(buffers, filter))
                                ?: throw IOException("video_poster_empty")

                            // Milliseconds become seconds, so 12500 gives 12.5, and an unknown
                            // duration stays null.
                            return VideoPoster(poster, media.durationMillis?.let { it / MILLIS })
                        }
                }
            }
        }

    private fun firstFrame(media: FfmpegInput, decoder: FfmpegDecoder, pass: PosterPass): ImageBitmap? {
        // Reads at most 4096 packets; when a read fails, the decoder is drained once and that
        // result is returned.
        for (packets in 0 until MAX_PACKETS) if (media.read(pass.buffers.packet)) {
            try {
                // Packets from other streams are skipped, but the finally block still releases
                // them.
                if (pass.buffers.packet.stream_index() != decoder.index) continue

                val poster = pass.decode(decoder) ?: continue

                return poster
            } finally {
                // Releasing in finally frees every read packet, whether the path ends in continue
                // or return.
                avcodec.av_packet_unref(pass.buffers.packet)
            }
        } else return pass.drain(decoder)

        return null
    }

    /** Uma passagem, um fotograma; reusada a cada empurrão do laço. */
    private class PosterPass(val buffers: FfmpegBuffers, val filter: FrameFilter) {
        /**
         * Shared state between calls: once set, the loop stops.
         */
        private var image: ImageBitmap? = null

        fun decode(decoder: FfmpegDecoder): ImageBitmap? {
            decoder.decode(buffers.packet, buffers.frame, ::take)

            return image
        }

        fun drain(decoder: FfmpegDecoder): ImageBitmap? {
            decoder.decode(null, buffers.frame, ::take)

            return image
        }

        /** O primeiro fotograma que atravessa o filtro encerra o laço. */
        private fun take(frame: AVFrame) {
            // Frames decoded after the first image are ignored.
            if (image != null) return

            filter.push(frame)
            // When pull yields nothing, image stays null and the loop reads on.
            if (!filter.pull(buffers.filtered)) return

            try {
                image = buffers.filtered.toImageBitmap()
            } finally {
                // Frees the filtered frame even if the conversion throws.
                avutil.av_frame_unref(buffers.filtered)
            }
        }
    }
}
