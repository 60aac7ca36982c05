/*
 * Builds the argument strings for a filter graph's buffer source from an FfmpegDecoder's codec
 * context and stream time base. It returns an audio pair or a video pair of endpoints. The strings
 * are colon-separated key=value lists that the named source filter parses when FrameFilter.build
 * creates it. displayFrame uses rotation to read the stream's display matrix, so the size it
 * returns has width and height swapped for quarter turns.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.designsystem.ImageDecoding
import life.lifeos.core.designsystem.PixelSize
import org.bytedeco.ffmpeg.avformat.AVStream
import org.bytedeco.ffmpeg.global.avcodec
import org.bytedeco.ffmpeg.global.avutil
import org.bytedeco.javacpp.IntPointer
import kotlin.math.floor
import kotlin.math.roundToInt

/** Resolves a stream into the endpoint arguments its filter graph is built from. */
internal object FilterInputs {
    fun audio(decoder: FfmpegDecoder): FilterEndpoints {
        val context = decoder.context
        val base = decoder.stream.time_base()
        val layout = ByteArray(LAYOUT_TEXT_BYTES)
        avutil.av_channel_layout_describe(context.ch_layout(), layout, layout.size.toLong())
        val arguments =
            "time_base=${base.num()}/${base.den()}" +
                ":sample_rate=${context.sample_rate()}" +
                ":sample_fmt=${avutil.av_get_sample_fmt_name(context.sample_fmt()).getString()}" +
                ":channel_layout=${layout.text()}"
        return FilterEndpoints("abuffer", "abuffersink", arguments)
    }

    fun video(decoder: FfmpegDecoder): FilterEndpoints {
        val context = decoder.context
        val base = decoder.stream.time_base()
        // A missing or non-positive aspect ratio falls back to 1/1 below.
        val sar = context.sample_aspect_ratio().takeIf { it.num() > 0 && it.den() > 0 }
        val arguments =
            "video_size=${context.width()}x${context.height()}" +
                ":pix_fmt=${avutil.av_get_pix_fmt_name(context.pix_fmt()).getString()}" +
                ":time_base=${base.num()}/${base.den()}" +
                ":pixel_aspect=${sar?.num() ?: 1}/${sar?.den() ?: 1}"
        return FilterEndpoints("buffer", "buffersink", arguments)
    }

    /** The stream's upright presented size and clockwise correction, from decoder state alone. */
    fun displayFrame(decoder: FfmpegDecoder, maxPixel: Int): DisplayFrame {
        val context = decoder.context
        val sar = context.sample_aspect_ratio().takeIf { it.num() > 0 && it.den() > 0 }
        // Stretches the coded width by the sample aspect ratio; for example, 720 wide at 4/3
        // presents as 960.
        val presentedWidth =
            sar?.let { (context.width().toDouble() * it.num() / it.den()).roundToInt() }
                ?: context.width()
        val rotation = rotation(decoder.stream)
        val upright =
            if (rotation % QUARTER_TURN == 0 && rotation % HALF_TURN == 0) {
                PixelSize(presentedWidth, context.height())
            } else {
                PixelSize(context.height(), presentedWidth)
            }
        return DisplayFrame(ImageDecoding.targetSize(upright, maxPixel), rotation)
    }

    /** The clockwise turn a frame renders with for its stream; a missing side-data block is none. */
    private fun rotation(stream: AVStream): Int {
        val parameters = stream.codecpar()
        val sideData =
            avcodec.av_packet_side_data_get(
                parameters.coded_side_data(),
                parameters.nb_coded_side_data(),
                avcodec.AV_PKT_DATA_DISPLAYMATRIX,
            ) ?: return 0
        // A display matrix is a 3x3 grid of 32-bit integers, 36 bytes, so shorter or absent data
        // counts as no turn.
        if (sideData.isNull || sideData.data() == null || sideData.size() < MATRIX_BYTES) return 0
        // Negated so that the counterclockwise angle av_display_rotation_get reports reads
        // clockwise.
        val degrees = -avutil.av_display_rotation_get(IntPointer(sideData.data()))
        if (degrees.isNaN()) return 0
        // Wraps the angle into a turn that starts just below zero, so -90 gives 270 and 359.5
        // gives -0.5.
        val normalized = degrees - FULL_TURN * floor(degrees / FULL_TURN + ROUNDING)
        // Rounds to the nearest quarter turn, and % TURNS maps a rounded 4 back to 0.
        return (normalized / QUARTER_TURN).roundToInt() % TURNS * QUARTER_TURN
    }

    private const val MATRIX_BYTES = 36L
    private const val ROUNDING = 0.0025
    private const val FULL_TURN = 360.0
    private const val QUARTER_TURN = 90
    private const val HALF_TURN = 180
    private const val TURNS = 4

    /** av_channel_layout_describe writes a NUL-terminated C string into the buffer. */
    private fun ByteArray.text(): String {
        // With no NUL in the buffer, the whole buffer is taken.
        val end = indexOf(0).let { if (it >= 0) it else size }
        return String(this, 0, end, Charsets.UTF_8)
    }

    private const val LAYOUT_TEXT_BYTES = 128
}
