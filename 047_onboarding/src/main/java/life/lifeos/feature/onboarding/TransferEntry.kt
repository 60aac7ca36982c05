/*
 * Serializable pair of a transfer source and an optional client request id.
 */
package life.lifeos.feature.onboarding

import kotlinx.serialization.Serializable

/**
 * Input that omits clientRequestId decodes it as null.
 */
@Serializable
internal data class TransferEntry(
    val source: String,
    val clientRequestId: String? = null,
)
