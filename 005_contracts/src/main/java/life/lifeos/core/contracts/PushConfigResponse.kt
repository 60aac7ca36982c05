package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Push configuration response, discriminated by its `status` field:
 *   - `{"status":"disabled"}`           -> [Disabled]
 *   - `{"status":"enabled","web":{…}}`  -> [PushConfigResponseEnabled]
 */
@Serializable(with = PushConfigResponseSerializer::class)
sealed interface PushConfigResponse {
    /** `{"status":"disabled"}` */
    data object Disabled : PushConfigResponse

    /**
     * A `status` discriminator value this build does not model. The serializer
     * preserves the raw element so callers can still inspect it.
     */
    data class Unknown(val raw: JsonElement) : PushConfigResponse

    companion object {
    }
}
