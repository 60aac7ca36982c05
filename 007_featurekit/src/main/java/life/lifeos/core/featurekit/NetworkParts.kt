package life.lifeos.core.featurekit

import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ClientConfigSource
import life.lifeos.core.network.UpgradeMonitor
import life.lifeos.core.session.AuthApi

/**
 * The core-networking services handed to a feature: the [ApiClient], the [AuthApi], the
 * [UpgradeMonitor] and the [ClientConfigSource].
 */
data class NetworkParts(
    val api: ApiClient,
    val auth: AuthApi,
    val upgrade: UpgradeMonitor,
    val config: ClientConfigSource,
)
