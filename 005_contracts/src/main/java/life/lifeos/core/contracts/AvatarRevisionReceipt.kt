package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** The avatar revision after an upload or removal; null once the avatar is removed. */
@Serializable
data class AvatarRevisionReceipt(
    val avatarRevision: String? = null,
)
