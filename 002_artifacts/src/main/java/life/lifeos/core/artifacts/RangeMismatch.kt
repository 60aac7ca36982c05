package life.lifeos.core.artifacts

import java.io.IOException

/** A stream range mismatch, with its [reason]. */
class RangeMismatch(val reason: String) : IOException("artifact_stream_range_mismatch:$reason")
