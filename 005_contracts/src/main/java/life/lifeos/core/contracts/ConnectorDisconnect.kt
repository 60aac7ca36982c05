package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Result of a connector disconnect. */
@Serializable
public data class ConnectorDisconnect(
    @SerialName("revoked") val revoked: Boolean,
    @SerialName("view") val view: ConnectorView,
)
