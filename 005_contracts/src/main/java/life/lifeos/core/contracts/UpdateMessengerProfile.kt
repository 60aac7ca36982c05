/*
 * Describes a messenger profile update for kotlinx serialization, where displayName must always be
 * given while the handle and four visibility settings may be left out.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Optional fields whose keys are absent from the input decode to their null defaults.
 */
@Serializable
data class UpdateMessengerProfile(
    @SerialName("displayName")
    val displayName: String,
    @SerialName("groupInvitable")
    val groupInvitable: Boolean? = null,
    @SerialName("handle")
    val handle: String? = null,
    @SerialName("messagePreviewVisible")
    val messagePreviewVisible: Boolean? = null,
    @SerialName("presenceVisible")
    val presenceVisible: Boolean? = null,
    @SerialName("readReceiptsVisible")
    val readReceiptsVisible: Boolean? = null,
)
