@file:JvmName("TelegramMigratedKt")

package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramMessage

/**
 * Fold a freshly fetched migrated batch into the state's migrated messages: dedupe by id, re-sort by
 * id and update the "may have more" flag via [TelegramMigrated.merge]. Pure.
 */
internal fun TelegramMessageFeedState.withMigrated(
    fresh: List<TelegramMessage>,
    older: Boolean,
): TelegramMessageFeedState {
    // An empty fresh batch leaves migrated and migratedOlder unchanged; on a shared id the fresh
    // copy wins.
    val (merged, more) = TelegramMigrated.merge(migrated, migratedOlder, fresh, older)
    return copy(migrated = merged, migratedOlder = more)
}
