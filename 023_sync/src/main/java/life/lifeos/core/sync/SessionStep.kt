package life.lifeos.core.sync

/** One streaming-progress step of a session upload. */
data class SessionStep(
    val sessionId: String,
    val sent: Long,
    val total: Long,
    /** True while the upload is being verified. */
    val verifying: Boolean = false,
) {
    /**
     * A total of zero or less reports 0.0 rather than NaN; 50 of 200 gives 0.25.
     */
    val fraction: Double get() = if (total > 0) sent.toDouble() / total else 0.0
}
