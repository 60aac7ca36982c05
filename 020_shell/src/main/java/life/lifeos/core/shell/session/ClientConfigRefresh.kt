package life.lifeos.core.shell.session

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.network.ClientConfig
import life.lifeos.core.network.ClientConfigSource
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.UpgradeMonitor

/**
 * Pull a client-config snapshot (refreshed if stale) and immediately enforce it
 * through the [UpgradeMonitor], returning the snapshot to the caller.
 */
suspend fun AppServices.refreshClientConfig(): ClientConfig =
    refreshEnforcing(config, upgrade, identity)

/**
 * The core of [refreshClientConfig]: [source] supplies the snapshot; [monitor]
 * enforces it against [identity].
 */
internal suspend fun refreshEnforcing(
    source: ClientConfigSource,
    monitor: UpgradeMonitor,
    identity: ClientIdentity,
): ClientConfig {
    val config = source.refreshIfStale()
    // Enforcement runs before the snapshot is returned, so if enforce throws, the caller gets the
    // exception and not the config.
    monitor.enforce(config, identity)
    return config
}
