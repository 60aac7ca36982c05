/*
 * Wraps a libavfilter graph that runs frames from one buffer source, through a text filter
 * description, into one buffer sink. build allocates the graph and creates the source from the
 * FilterEndpoints arguments under the label in and the sink under out. It then parses the
 * description between them and configures the graph, freeing it if a step throws IOException.
 * Callers push a frame and pull until pull returns false. They may send commands to named filters,
 * and they close once to free the graph and both endpoints.
 */
package life.lifeos.core.artifacts

import java.io.IOException
import org.bytedeco.ffmpeg.avfilter.AVFilterContext
import org.bytedeco.ffmpeg.avfilter.AVFilterGraph
import org.bytedeco.ffmpeg.avutil.AVFrame
import org.bytedeco.ffmpeg.global.avfilter
import org.bytedeco.ffmpeg.presets.avutil
import org.bytedeco.javacpp.BytePointer

/**
 * One libavfilter graph from a single frame source into a single frame sink.
 *
 * Freeing the graph frees both endpoints.
 */
internal class FrameFilter
/**
 * Only build constructs an instance, so each one holds a configured graph.
 */
private constructor(
    private val graph: AVFilterGraph,
    private val source: AVFilterContext,
    private val sink: AVFilterContext,
) : AutoCloseable {
    fun push(frame: AVFrame?) {
        // KEEP_REF makes the graph take its own reference, so the caller keeps the frame and may
        // reuse it; a null frame marks the end of input.
        orFail(avfilter.av_buffersrc_add_frame_flags(source, frame, avfilter.AV_BUFFERSRC_FLAG_KEEP_REF), "media_filter_failed")
    }

    /** Writes the next transformed frame into [frame]; false once this push has drained. */
    fun pull(frame: AVFrame): Boolean {
        val code = avfilter.av_buffersink_get_frame(sink, frame)
        // EAGAIN means the graph wants another push, and EOF means it finished after a null push;
        // both end the pull loop.
        if (code == avutil.AVERROR_EAGAIN() || code == org.bytedeco.ffmpeg.global.avutil.AVERROR_EOF) return false
        orFail(code, "media_filter_failed")
        return true
    }

    /** Routes a command to the filter instance the description named. */
    fun command(target: String, command: String, argument: String) {
        // Passes no response buffer and no flags.
        orFail(avfilter.avfilter_graph_send_command(graph, target, command, argument, null as BytePointer?, 0, 0), "media_filter_command_failed")
    }

    override fun close() = avfilter.avfilter_graph_free(graph)

    companion object {
        fun build(endpoints: FilterEndpoints, description: String): FrameFilter {
            val graph = avfilter.avfilter_graph_alloc() ?: throw IOException("media_alloc_failed")
            try {
                val source = AVFilterContext()
                val sink = AVFilterContext()
                val sourceFilter = avfilter.avfilter_get_by_name(endpoints.source) ?: throw IOException("media_filter_missing")
                val sinkFilter = avfilter.avfilter_get_by_name(endpoints.sink) ?: throw IOException("media_filter_missing")
                orFail(avfilter.avfilter_graph_create_filter(source, sourceFilter, "in", endpoints.arguments, null, graph), "media_filter_refused")
                orFail(avfilter.avfilter_graph_create_filter(sink, sinkFilter, "out", null, null, graph), "media_filter_refused")
                link(graph, source, sink, description)
                // Configuration checks the links and formats across the whole parsed graph.
                orFail(avfilter.avfilter_graph_config(graph, null), "media_filter_refused")
                return FrameFilter(graph, source, sink)
            } catch (fault: IOException) {
                // Freeing the graph also frees the filters already created in it, and then the
                // failure is rethrown.
                avfilter.avfilter_graph_free(graph)
                throw fault
            }
        }

        private fun link(graph: AVFilterGraph, source: AVFilterContext, sink: AVFilterContext, description: String) {
            // The outputs list hands the source's pad to the description's in label, and the
            // inputs list hands the sink's pad to out. The names are av_strdup copies because
            // avfilter_inout_free releases them with av_free.
            val outputs =
                avfilter.avfilter_inout_alloc()
                    .name(BytePointer(org.bytedeco.ffmpeg.global.avutil.av_strdup("in"))).filter_ctx(source).pad_idx(0).next(null)
            val inputs =
                avfilter.avfilter_inout_alloc()
                    .name(BytePointer(org.bytedeco.ffmpeg.global.avutil.av_strdup("out"))).filter_ctx(sink).pad_idx(0).next(null)
            try {
                orFail(avfilter.avfilter_graph_parse_ptr(graph, description, inputs, outputs, null), "media_filter_refused")
            } finally {
                // Frees whatever open pads the parse left unlinked.
                avfilter.avfilter_inout_free(inputs)
                avfilter.avfilter_inout_free(outputs)
            }
        }
    }
}
