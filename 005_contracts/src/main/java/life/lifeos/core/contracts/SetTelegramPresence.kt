/*
 * Serializable payload with one required online flag, which has no default value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class SetTelegramPresence(
    val online: Boolean,
)
