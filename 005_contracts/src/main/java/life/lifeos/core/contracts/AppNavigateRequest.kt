package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** One app navigation request; [Unknown] carries a request this client build
 *  doesn't recognise as its raw JSON element. */
@Serializable(with = AppNavigateRequestSerializer::class)
sealed interface AppNavigateRequest {
    /** An op this client build doesn't recognise — the open seam. */
    data class Unknown(val raw: JsonElement) : AppNavigateRequest
}
