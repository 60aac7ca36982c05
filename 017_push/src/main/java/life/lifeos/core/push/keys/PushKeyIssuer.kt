package life.lifeos.core.push.keys

import java.security.GeneralSecurityException

import life.lifeos.core.observability.Logger
import life.lifeos.core.push.envelope.PushP256

/**
 * Ensures the device push key: publishes the stored key if one exists,
 * issues and stores a fresh one if absent, and discards-and-reissues
 * when the key is lost. A store failure or a key generation failure is
 * logged and reported as [PushKeyOutcome.Unavailable], never thrown.
 *
 * Logs `push_key_issued` / `push_key_discarded` / `push_key_unavailable`.
 */
class PushKeyIssuer(private val store: PushKeyStore, private val logger: Logger) {
    fun current(): PushKeyOutcome =
        when (val found = store.lookup()) {
            is PushKeyLookup.Ready -> PushKeyOutcome.Available(found.key)
            // Nothing is stored, so no discard is needed first.
            PushKeyLookup.Absent -> issue()
            PushKeyLookup.Lost -> replaceLost()
            is PushKeyLookup.Unavailable -> unavailable(found.reason)
        }

    /**
     * The unreadable record is removed before a new key is generated. If discard throws, nothing
     * is generated and the outcome is Unavailable.
     */
    private fun replaceLost(): PushKeyOutcome {
        logger.warning("push_key_discarded", mapOf("reason" to "lost"))
        return try {
            store.discard()
            issue()
        } catch (failure: PushKeyStoreFailure) {
            unavailable(failure.reason)
        }
    }

    /**
     * The key is stored before it is reported Available, so an unsaved key is never handed out.
     * Generation errors become reasons like generation_<exception class>.
     */
    private fun issue(): PushKeyOutcome =
        try {
            val key = PushP256.newDeviceKey()
            store.save(key)
            logger.info("push_key_issued")
            PushKeyOutcome.Available(key)
        } catch (failure: PushKeyStoreFailure) {
            unavailable(failure.reason)
        } catch (failure: GeneralSecurityException) {
            unavailable("generation_${failure.javaClass.simpleName}")
        }

    private fun unavailable(reason: String): PushKeyOutcome {
        logger.warning("push_key_unavailable", mapOf("reason" to reason))
        return PushKeyOutcome.Unavailable(reason)
    }
}
