package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A call signalling message.
 *
 * Signals this build does not recognise are kept as [Unknown].
 */
@Serializable(with = CallSignalSerializer::class)
sealed interface CallSignal {

    /** A signal this build does not recognise, kept as its raw JSON. */
    data class Unknown(val raw: JsonElement) : CallSignal
}
