/*
 * Wraps SessionVault and turns storage failures into log entries, return values, state changes or
 * a thrown SessionFailure. A refresh whose save fails is held in unsaved, and state switches to
 * MemoryOnly. Each later credential() call retries the write and returns the held credential
 * whether or not the retry works. A successful save clears unsaved and publishes Durable or
 * MemoryOnly, depending on whether the store is durable. clear() resets state to Durable before
 * deleting.
 */
package life.lifeos.core.session

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.observability.Logger

class VaultGuard(
    private val vault: SessionVault,
    private val logger: Logger,
) {
    /**
     * Non-null only while a refreshed session has failed to persist; on reads its credential takes
     * precedence over the vault's.
     */
    private val unsaved = AtomicReference<IssuedSession?>(null)

    private val persistence = MutableStateFlow(CredentialPersistence.Durable)
    val state: StateFlow<CredentialPersistence> = persistence.asStateFlow()

    fun credential(): String? {
        val held = unsaved.get() ?: return vault.credential()
        retry(held)
        return held.refreshCredential
    }

    /**
     * Unlike credential(), this never retries the write, and it returns null instead of throwing
     * when the vault read fails.
     */
    fun credentialOrNull(): String? = try {
        unsaved.get()?.refreshCredential ?: vault.credential()
    } catch (failure: Exception) {
        logger.error("session_credential_unreadable", failure)
        null
    }

    fun restoration(): Restoration {
        val stored = try {
            // With no credential there is nothing to restore; a credential with a missing or
            // undecodable user falls back to ThroughRefresh.
            if (vault.credential() == null) return Restoration.Absent
            vault.user()
        } catch (failure: Exception) {
            logger.error("session_restore_failed", failure)
            return Restoration.Unreadable
        }
        return when (stored) {
            is StoredUser.Present -> Restoration.Known(stored.user)
            is StoredUser.Missing -> {
                logger.warning("session_restore_user_unreadable", mapOf("reason" to stored.reason))
                Restoration.ThroughRefresh
            }
        }
    }

    fun save(issued: IssuedSession) {
        try {
            vault.save(issued)
        } catch (error: Exception) {
            logger.error("session_credential_not_persisted", error, mapOf("stage" to "sign_in"))
            // A sign-in save failure propagates as CredentialStorage and leaves unsaved untouched,
            // whereas keep() swallows the failure.
            throw SessionFailure.CredentialStorage(error.toString())
        }
        markSaved()
    }

    fun keep(issued: IssuedSession) {
        try {
            vault.save(issued)
            markSaved()
        } catch (error: Exception) {
            logger.error("session_credential_not_persisted", error, mapOf("stage" to "refresh"))
            unsaved.set(issued)
            persistence.value = CredentialPersistence.MemoryOnly
        }
    }

    fun clear() {
        // State resets before deletion, so Durable is published even if the delete then fails.
        markDurable()
        try {
            vault.clear()
        } catch (error: Exception) {
            logger.error("session_vault_clear_failed", error)
        }
    }

    // Re-try the write on every credential read while the credential is held
    // only in memory.
    private fun retry(held: IssuedSession) {
        try {
            vault.save(held)
        } catch (error: Exception) {
            logger.warning(
                "session_credential_persist_retry_failed",
                mapOf("reason" to (error::class.simpleName ?: "unknown")),
            )
            return
        }
        markSaved()
        logger.info("session_credential_persisted_after_retry")
    }

    private fun markSaved() {
        unsaved.set(null)
        // A save to a non-durable store still counts as MemoryOnly.
        persistence.value =
            if (vault.durable) CredentialPersistence.Durable else CredentialPersistence.MemoryOnly
    }

    private fun markDurable() {
        unsaved.set(null)
        persistence.value = CredentialPersistence.Durable
    }
}
