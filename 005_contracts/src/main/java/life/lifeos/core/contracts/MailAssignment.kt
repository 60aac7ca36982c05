/*
 * Serializable pairing of an account ID with a ConnectorScopeSet.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class MailAssignment(
    val accountId: String,
    val scopeSet: ConnectorScopeSet
)
