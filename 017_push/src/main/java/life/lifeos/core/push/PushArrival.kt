package life.lifeos.core.push

import life.lifeos.core.push.envelope.PushDecryptStage

/**
 * What one push arrival reduces to.
 *
 * Split between two shapes of arrival:
 *
 *  - [Ready] — a real message.
 *  - [Signal] — a silent push.
 */
sealed interface PushArrival {
    /** A real message to present. */
    data class Ready(val message: PushMessage) : PushArrival

    /** A body that did not open; [stage] names where decryption stopped. */
    data class Undecryptable(val stage: PushDecryptStage) : PushArrival

    /** Structurally off; [field] names the offending envelope member. */
    data class Unusable(val field: String) : PushArrival

    /** A legacy frame that was refused. */
    data object LegacyRefused : PushArrival

    /** A silent signal. */
    data class Signal(val signal: PushSignal) : PushArrival

    /** A signal that did not open; [stage] names where decryption stopped. */
    data class SignalUndecryptable(val stage: PushDecryptStage) : PushArrival
}
