/*
 * Models an OAuth registration as a sealed serializable type, where unrecognised input is kept as
 * raw JSON.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The custom serializer handles decoding into the variants.
 */
@Serializable(with = InstallRepositoryOAuthRegistrationSerializer::class)
sealed interface InstallRepositoryOAuthRegistration {
    /** Ismeretlen változat; a nyers JSON-t őrzi. */
    data class Unknown(val raw: JsonElement) : InstallRepositoryOAuthRegistration
}
