package life.lifeos.desktop.secure

import life.lifeos.core.observability.Logger
import life.lifeos.core.session.SecureStore

/**
 * The secret backend the desktop credential store seals with. The platform API
 * is reached only through here.
 */
sealed interface SecretBackend {

    /** A usable backend. [open] yields the store bound to one collection alias. */
    fun interface Ready : SecretBackend {
        /**
         * Only a Ready backend can be opened; a Missing one holds no store, so callers must branch
         * on the sealed type first.
         */
        fun open(alias: String, logger: Logger): SecureStore
    }

    /** No backend could be opened — carries a human-readable reason. */
    data class Missing(val reason: String) : SecretBackend
}
