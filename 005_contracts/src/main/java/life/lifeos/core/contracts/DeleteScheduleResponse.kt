/*
 * A kotlinx-serializable response with one ok flag that defaults to true.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteScheduleResponse(
    @SerialName("ok")
    @EncodeDefault
    val ok: Boolean = true,
)
