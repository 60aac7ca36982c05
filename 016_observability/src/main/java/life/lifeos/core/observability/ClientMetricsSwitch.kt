package life.lifeos.core.observability

/**
 * A stable recorder that forwards to whichever recorder is attached.
 *
 * Call sites can bind this instance once; a real recorder is attached or
 * detached later without touching them. Inert by default.
 */
class ClientMetricsSwitch : ClientMetricsRecorder {
    /**
     * Volatile so a recorder attached on one thread is seen by calls on other threads without
     * locking.
     */
    @Volatile private var target: ClientMetricsRecorder = ClientMetricsRecorder.Disabled

    val isAttached: Boolean get() = target !== ClientMetricsRecorder.Disabled

    fun attach(recorder: ClientMetricsRecorder) {
        target = recorder
    }

    fun detach() {
        target = ClientMetricsRecorder.Disabled
    }

    /**
     * Target is read once per call, so a measurement already handed out keeps reporting to the old
     * recorder after detach.
     */
    override fun sendStarted(roomPurpose: String): SendMeasurement = target.sendStarted(roomPurpose)

    override fun messageArrived(arrival: MessageArrival) = target.messageArrived(arrival)

    override fun messageRendered(messageId: String) = target.messageRendered(messageId)
}
