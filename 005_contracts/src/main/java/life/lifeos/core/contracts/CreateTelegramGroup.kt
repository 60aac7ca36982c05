/*
 * Serializable request to create a group from a title and a member list.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * None of the three fields has a default, so decoding fails if any is missing.
 */
@Serializable
data class CreateTelegramGroup(
    val clientRequestId: String,
    val members: List<String>,
    val title: String,
)
