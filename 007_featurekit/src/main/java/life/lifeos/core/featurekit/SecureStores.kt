package life.lifeos.core.featurekit

import life.lifeos.core.observability.Logger
import life.lifeos.core.session.SecureStore

/**
 * Opens a [SecureStore] under an alias, reporting through the given [Logger].
 */
interface SecureStores {
    /**
     * The logger is passed per call, so each caller's reports go through its own logger.
     */
    fun open(alias: String, logger: Logger): SecureStore
}
