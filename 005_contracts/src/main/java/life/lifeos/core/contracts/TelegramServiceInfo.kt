/*
 * Holds a kotlinx.serialization record with a required kind and user list, plus optional flags,
 * icon and title fields.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes absent optional fields encode as explicit nulls even if the format skips
 * defaults, while kind and users have no default, so decoding fails without them.
 */
@Serializable
data class TelegramServiceInfo(
    @SerialName("closed")
    @EncodeDefault
    val closed: Boolean? = null,
    @SerialName("hidden")
    @EncodeDefault
    val hidden: Boolean? = null,
    @SerialName("iconColor")
    @EncodeDefault
    val iconColor: String? = null,
    @SerialName("iconEmojiId")
    @EncodeDefault
    val iconEmojiId: String? = null,
    @SerialName("kind")
    val kind: String,
    @SerialName("title")
    @EncodeDefault
    val title: String? = null,
    @SerialName("users")
    val users: List<String>,
)
