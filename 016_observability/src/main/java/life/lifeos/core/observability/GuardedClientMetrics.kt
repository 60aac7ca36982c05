package life.lifeos.core.observability

/**
 * Contains a failing recorder so measurement never aborts the action it
 * measures: any exception thrown by the delegate is swallowed.
 */
class GuardedClientMetrics private constructor(
    private val delegate: ClientMetricsRecorder,
) : ClientMetricsRecorder {
    override fun sendStarted(roomPurpose: String): SendMeasurement {
        val started =
            try {
                // If starting fails, a no-op measurement is returned, so the caller can always
                // call finished without checks.
                delegate.sendStarted(roomPurpose)
            } catch (e: Exception) {
                return SendMeasurement {}
            }
        // The delegate's measurement is wrapped too, since it may throw later, after the send
        // completes.
        return SendMeasurement { accepted -> guarded { started.finished(accepted) } }
    }

    override fun messageArrived(arrival: MessageArrival) = guarded { delegate.messageArrived(arrival) }

    override fun messageRendered(messageId: String) = guarded { delegate.messageRendered(messageId) }

    /**
     * Catches Exception, not Throwable, so Errors still propagate.
     */
    private inline fun guarded(action: () -> Unit) {
        try {
            action()
        } catch (e: Exception) {
            // Metrics failures are ignored.
        }
    }

    companion object {
        /**
         * Guards unless there is nothing to guard: [ClientMetricsRecorder.Disabled]
         * and recorders that are already guarded are returned as they are.
         */
        fun of(recorder: ClientMetricsRecorder): ClientMetricsRecorder =
            if (recorder === ClientMetricsRecorder.Disabled || recorder is GuardedClientMetrics) {
                // Wrapping again would add nothing, because the outer guard catches only what the
                // inner one already catches.
                recorder
            } else {
                GuardedClientMetrics(recorder)
            }
    }
}
