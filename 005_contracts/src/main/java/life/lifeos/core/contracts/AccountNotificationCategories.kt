package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Per-category push toggles. Every field is nullable and defaults to
 * `null`; a `null` field is left out of the encoded output and a
 * missing key decodes as `null`.
 */
@Serializable
data class AccountNotificationCategories(
    @SerialName("calls") val calls: Boolean? = null,
    @SerialName("direct") val direct: Boolean? = null,
    @SerialName("groups") val groups: Boolean? = null,
    @SerialName("mentions") val mentions: Boolean? = null,
    @SerialName("tasks") val tasks: Boolean? = null,
)
