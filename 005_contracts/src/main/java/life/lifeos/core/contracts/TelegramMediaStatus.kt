package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A [TelegramMediaState] reported for one media [key], with an optional [failure] reason.
 */
@Serializable
data class TelegramMediaStatus(
    // Always encoded, even when null.
    @SerialName("failure") @EncodeDefault val failure: String? = null,
    @SerialName("key") public val key: String,
    @SerialName("state") public val state: TelegramMediaState,
)
