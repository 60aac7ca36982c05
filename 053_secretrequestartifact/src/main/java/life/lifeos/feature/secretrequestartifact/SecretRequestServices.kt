package life.lifeos.feature.secretrequestartifact

import life.lifeos.core.network.ApiClient
import life.lifeos.core.observability.Logger

/// Services the secret request module is given by its host.
interface SecretRequestServices {
    /**
     * The host supplies both values; this module never creates its own.
     */
    val api: ApiClient
    val logger: Logger

    /// Opens the given request place.
    fun open(place: SecretRequestManage)
}
