/*
 * Restores the outbox queue from a SnapshotCache entry, after first deleting set-aside corrupt
 * copies older than CORRUPT_KEPT. A file that is not a JSON array is quarantined whole and yields
 * no messages and a single null room. Otherwise entries are decoded one by one: undecodable ones
 * are written under a side key named with the corrupt-millis label, and then the main file is
 * rewritten with only the readable messages. The returned RestoredQueue carries the decoded
 * messages plus the roomId, or null, of each lost entry.
 */
package life.lifeos.core.sync

import java.time.Duration
import java.time.Instant

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

import life.lifeos.core.contracts.contractJson

/**
 * Reads the outbox file with damaged entries set aside rather than silently
 * dropped. Set-aside copies are kept for [CORRUPT_KEPT].
 */
class OutboxRestore(
    private val cache: SnapshotCache,
    private val key: String,
    private val now: Instant,
) {
    /**
     * dropExpiredCorrupt parses the text after the corrupt- prefix as this millisecond number to
     * judge a copy's age.
     */
    private val label = "corrupt-${now.toEpochMilli()}"

    fun read(): RestoredQueue {
        dropExpiredCorrupt()

        val text = cache.readText(key) ?: return RestoredQueue(emptyList(), emptyList())
        val entries =
            try {
                // A valid JSON document that is not an array also becomes null here and gets
                // quarantined.
                contractJson.parseToJsonElement(text) as? JsonArray
            } catch (_: IllegalArgumentException) {
                null
            }
        if (entries == null) {
            // Unparseable end to end: quarantine the whole file.
            cache.logger.error("outbox_file_unreadable", mapOf("key" to key))
            return RestoredQueue(emptyList(), listOf(null).also { cache.quarantine(key, label) })
        }
        val messages = ArrayList<OutgoingMessage>(entries.size)
        val corrupted = ArrayList<JsonElement>()
        for (entry in entries) {
            val message =
                try {
                    contractJson.decodeFromJsonElement(OutgoingMessage.serializer(), entry)
                } catch (_: IllegalArgumentException) {
                    null
                }
            if (message != null) messages.add(message) else corrupted.add(entry)
        }
        if (corrupted.isNotEmpty()) keep(corrupted, messages)
        return RestoredQueue(messages, corrupted.map(::roomOf))
    }

    private fun keep(
        corrupted: List<JsonElement>,
        messages: List<OutgoingMessage>,
    ) {
        cache.logger.error("outbox_entry_unreadable", mapOf("key" to key, "count" to corrupted.size.toString()))
        // Set the broken entries aside before rewriting the file with the readable ones.
        val saved = cache.write(JsonArray.serializer(), JsonArray(corrupted), "$key.$label")
        // If the side copy cannot be written, the original file is left as it was, so the broken
        // entries stay on disk.
        if (saved) cache.write(itemsSerializer, messages, key)
    }

    /** Removes set-aside copies older than [CORRUPT_KEPT]. */
    private fun dropExpiredCorrupt() {
        val prefix = SnapshotCache.safeName("$key.corrupt-")
        val horizon = now.minus(CORRUPT_KEPT).toEpochMilli()
        val expired =
            cache.keys(prefix).filter { key ->
                key.removePrefix(prefix).toLongOrNull()?.let { it < horizon } == true
            }
        expired.forEach(cache::remove)
        if (expired.isNotEmpty()) {
            cache.logger.info("outbox_corrupt_expired", mapOf("removed" to expired.size.toString()))
        }
    }

    private fun roomOf(entry: JsonElement): String? =
        ((entry as? JsonObject)?.get("roomId") as? JsonPrimitive)?.contentOrNull

    companion object {
        val CORRUPT_KEPT: Duration = Duration.ofDays(7)
        val itemsSerializer: KSerializer<List<OutgoingMessage>> = ListSerializer(OutgoingMessage.serializer())
    }
}
