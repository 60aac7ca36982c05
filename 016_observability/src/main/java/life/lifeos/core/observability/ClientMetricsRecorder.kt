/*
 * Declares metrics hooks: sendStarted hands back a SendMeasurement that later reports acceptance,
 * while arrival and rendering are reported as separate calls.
 */
package life.lifeos.core.observability

interface ClientMetricsRecorder {
    fun sendStarted(roomPurpose: String): SendMeasurement

    fun messageArrived(arrival: MessageArrival)
    fun messageRendered(messageId: String)

    companion object {
        /** A recorder that records nothing. */
        val Disabled: ClientMetricsRecorder =
            object : ClientMetricsRecorder {
                // Hands out a measurement whose finished call does nothing.
                override fun sendStarted(roomPurpose: String) = SendMeasurement {}
                override fun messageArrived(arrival: MessageArrival) {}
                override fun messageRendered(messageId: String) {}
            }
    }
}
