/*
 * Serializable payload for creating a thread topic, where icon and text may be omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class CreateThreadTopic(
    val clientRequestId: String,
    val icon: String? = null,
    val name: String,
    val text: String? = null,
)
