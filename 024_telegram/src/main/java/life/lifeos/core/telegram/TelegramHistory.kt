package life.lifeos.core.telegram

import life.lifeos.core.sync.SnapshotCache

/**
 * Measures and clears the Telegram entries of a [SnapshotCache].
 *
 * Both work on the same key set: every key under [PREFIX], except those in
 * [KEPT].
 */
object TelegramHistory {
	private const val PREFIX = "telegram-"
	/**
	 * Both keys start with PREFIX, so without this set bytes would count them and clear would
	 * remove them.
	 */
	private val KEPT = setOf("telegram-accounts", "telegram-served")

	/** Bytes held in [cache] for the Telegram keys. */
	fun bytes(cache: SnapshotCache): Long = cache.bytes(PREFIX, KEPT)

	/** Removes the Telegram keys from [cache], returning the cache's result. */
	fun clear(cache: SnapshotCache): Boolean = cache.removeMatching(PREFIX, KEPT)
}
