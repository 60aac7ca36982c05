package life.lifeos.core.shell

import coil3.PlatformContext
import life.lifeos.core.featurekit.AppPlatform
import life.lifeos.core.shell.session.AppVisibility
import life.lifeos.core.shell.session.NetworkRegistry

/** The ports the platform provides to the shell: the featurekit platform wrapper, the
image `PlatformContext`, the network-route registry, the visibility source, a monotonic
clock in milliseconds, and the upgrade route (`null` where there is none). */
interface ShellPlatform {
    val app: AppPlatform
    val images: PlatformContext
    val network: NetworkRegistry
    val visibility: AppVisibility

    /**
     * Only the difference between two readings is meaningful; a single reading does not correspond
     * to wall-clock time.
     */
    fun monotonicMillis(): Long

    val upgrade: UpgradeRoute?
}
