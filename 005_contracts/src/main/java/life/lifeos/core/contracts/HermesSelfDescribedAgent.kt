/*
 * Serializable agent record where only description may be omitted, defaulting to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class HermesSelfDescribedAgent(
    val description: String? = null,
    val name: String,
    val slug: String,
)
