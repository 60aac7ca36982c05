/*
 * Models a call's media failures as a sealed exception hierarchy. Message and cause are always
 * null, so the failure's detail lives only in the data classes' fields.
 */
package life.lifeos.core.calls

/**
 * A failure of the call's media. A [shared] failure is a single instance, so it
 * neither records a stack trace nor takes suppressed exceptions.
 */
sealed class CallMediaFailure(
    shared: Boolean = false,
) : Exception(null, null, !shared, !shared) {
    data class Microphone(val detail: String) : CallMediaFailure()

    /**
     * The media session could not be negotiated.
     */
    data class Negotiation(val detail: String) : CallMediaFailure()

    /**
     * No microphone can be given to the host.
     */
    data object MicrophoneUnavailable : CallMediaFailure(shared = true)
}
