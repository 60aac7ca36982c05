/*
 * Names a connector skill and its credential file; clientSecretFile defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ConnectorSkill(
    val clientSecretFile: kotlin.String? = null,
    val credentialFile: kotlin.String,
    val name: kotlin.String,
)
