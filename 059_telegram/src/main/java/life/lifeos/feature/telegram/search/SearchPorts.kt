/*
 * Starts the two remote searches: peers by query, and messages by query with an optional filter,
 * each yielding a command status.
 */
package life.lifeos.feature.telegram.search

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramSearchFilter
import life.lifeos.core.telegram.TelegramWrite

interface SearchPorts {
    suspend fun peers(query: String): TelegramWrite<TelegramCommandStatus>
    suspend fun messages(query: String, filter: TelegramSearchFilter?): TelegramWrite<TelegramCommandStatus>
}
