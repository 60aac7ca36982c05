/*
 * Serializable SecretRequestTarget variant that holds a header string and a slug string under the
 * keys header and slug.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class SecretRequestTargetOwnMcpHeader(
    @SerialName("header")
    val header: String,
    @SerialName("slug")
    val slug: String,
) : SecretRequestTarget
