/*
 * Optional display details for a connector; all three fields default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class ConnectorArtifactAppearance(
    val about: String? = null,
    val access: String? = null,
    val name: String? = null,
)
