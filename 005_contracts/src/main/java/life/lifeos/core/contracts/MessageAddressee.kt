/*
 * Holds a serializable message addressee whose kind defaults to "external_agent" and whose
 * integration may be null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes kind appear in the output even when left at its default.
 */
@Serializable
data class MessageAddressee(
    val displayName: String,
    val id: String,
    val integration: MessageAddresseeIntegration? = null /* optional integration */,
    @EncodeDefault val kind: String = "external_agent",
)
