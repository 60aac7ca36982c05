package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Published model option.
 *
 * `unavailableReason` is always encoded, even when it is `null`; the other optional properties are
 * only encoded when they differ from their defaults.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class MediaModelOption(
    @SerialName("available")
    val available: Boolean,
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    @Serializable(with = MediaKindSerializer::class)
    val kind: MediaKind,
    @SerialName("provider")
    val provider: GroupInvitationRoom? = null,
    @SerialName("title")
    val title: String,
    @SerialName("unavailableReason")
    @EncodeDefault(EncodeDefault.Mode.ALWAYS)
    val unavailableReason: MediaModelUnavailableReason? = null,
    @SerialName("videoParameters")
    val videoParameters: MediaVideoParameters? = null,
)
