package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A Telegram wire operation. An operation this build does not recognise is kept as its raw
 * JSON in [Unknown].
 */
@Serializable(with = TelegramWireOperationSerializer::class)
public sealed interface TelegramWireOperation {
    /**
     * Two Unknowns are equal only when their whole JSON elements are equal, as the data class
     * compares [raw].
     */
    public data class Unknown(val raw: JsonElement) : TelegramWireOperation

    public companion object {
    }
}
