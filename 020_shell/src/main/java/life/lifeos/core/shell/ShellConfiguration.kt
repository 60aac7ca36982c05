package life.lifeos.core.shell

import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.NetworkAccess
import life.lifeos.core.network.NetworkSetup
import life.lifeos.core.observability.LogSink
import life.lifeos.core.observability.Logger

/** The network setup and log sink the shell is configured with. */
class ShellConfiguration(val setup: NetworkSetup, private val sink: LogSink) {
    /**
     * Both read through to setup on each access, so they always match the setup this configuration
     * holds rather than a copy taken earlier.
     */
    val contour: Contour get() = setup.contour
    val identity: ClientIdentity get() = setup.identity

    /** Built lazily on first use. */
    val network: NetworkAccess by lazy { NetworkAccess(setup, logger("network-route")) }

    /** A logger for the given component, writing into the shared sink. */
    fun logger(component: String): Logger = Logger(
        component = component,
        sink = sink,
    )
}
