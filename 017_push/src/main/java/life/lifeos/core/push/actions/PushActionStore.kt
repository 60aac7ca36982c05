/*
 * Persists push action credentials as one JSON list under a single key in [PushDefaults], each
 * entry carrying an expiry in epoch milliseconds. Every read and write first passes through
 * live(), which decodes the list and drops expired entries, so any write also prunes them. Writes
 * replace the whole list while holding the shared lock.
 */
package life.lifeos.core.push.actions

import java.time.Duration
import java.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.observability.Logger
import life.lifeos.core.push.PushDefaults

/**
 * Keeps push action credentials in [PushDefaults] so they outlive the process. All reads and writes
 * are synchronous and serialized on one lock.
 */
public class PushActionStore(
    private val defaults: PushDefaults,
    private val clock: () -> Instant,
    private val logger: Logger,
) {
    /** Keeps a credential for [lifetime], and never more than [LIMIT] entries. */
    public fun keep(credential: PushActionCredential) {
        // Keeping a value again removes its old entry and appends it with a fresh expiry; takeLast
        // then drops the oldest once more than 64 remain.
        edit { live ->
            val stored = StoredCredential(credential.value, clock().plus(lifetime).toEpochMilli())
            (live.filterNot { it.value == credential.value } + stored).takeLast(LIMIT)
        }
    }

    public fun credential(requestKey: String): PushActionCredential? =
        synchronized(lock) {
            // Only raw values are stored, so each requestKey is recomputed here; stored values
            // that fail [PushActionCredential.of] never match.
            live().firstNotNullOfOrNull { stored ->
                PushActionCredential.of(stored.value)?.takeIf { it.requestKey == requestKey }
            }
        }

    public fun forget(requestKey: String) {
        edit { live ->
            live.filterNot { stored -> PushActionCredential.of(stored.value)?.requestKey == requestKey }
        }
    }

    /** Drops every stored credential. */
    public fun forgetAll() {
        edit { emptyList() }
    }

    private fun edit(change: (List<StoredCredential>) -> List<StoredCredential>) {
        synchronized(lock) {
            // The change sees only live entries, and the result overwrites the stored list.
            defaults.setString(KEY, contractJson.encodeToString(entries, change(live())))
        }
    }

    private fun live(): List<StoredCredential> {
        val now = clock().toEpochMilli()
        // An entry whose expiry equals now already counts as expired.
        return stored().filter { credential -> credential.expiresAt > now }
    }

    private fun stored(): List<StoredCredential> {
        val encoded = defaults.string(KEY).orEmpty()
        if (encoded.isEmpty()) return emptyList()
        return try {
            contractJson.decodeFromString(entries, encoded)
        } catch (e: IllegalArgumentException) {
            logger.warning("push_action_store_unreadable")
            emptyList()
        }
    }

    private companion object {
        const val KEY: String = "lifeos.push.actionCredentials"

        /** How long a kept credential stays live. */
        val lifetime: Duration = Duration.ofHours(24)

        /** Most credentials kept at once. */
        const val LIMIT: Int = 64

        val entries: KSerializer<List<StoredCredential>> = ListSerializer(StoredCredential.serializer())
        /**
         * Held in the companion, so every instance shares this one lock.
         */
        val lock = Any()
    }
}
