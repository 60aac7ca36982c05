/*
 * Serializable chat request parameters, where both fields are optional and default to null when
 * omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class HermesChatRequestParams(
    val linkId: String? = null,
    val name: String? = null,
)
