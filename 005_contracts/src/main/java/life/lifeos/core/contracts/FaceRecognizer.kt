package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** A face recognition grant for an owner, wrapping their [PersonSummary]. */
@Serializable
data class FaceRecognizer(
    /** Timestamp of when face recognition was granted. */
    val grantedAt: String,
    val hasFace: Boolean,
    val owner: PersonSummary,
)
