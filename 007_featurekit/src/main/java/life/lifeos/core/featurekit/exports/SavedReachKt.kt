@file:JvmName("SavedReachKt")

package life.lifeos.core.featurekit.exports

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramAddAccountRoute
import life.lifeos.core.telegram.SavedExportRequest
import life.lifeos.core.telegram.TelegramAccounts
import life.lifeos.core.telegram.TelegramAccountsFeed

/**
 * The accounts snapshots as a cold flow: the feed is started on collection and stopped when
 * collection ends.
 */
public fun TelegramAccountsFeed.followed(): Flow<TelegramAccounts> = flow {
    // The feed starts before its state is collected, so collecting begins on a running feed.
    start()
    try {
        emitAll(state)
    } finally {
        // This runs on normal completion and on cancellation alike, so each collection that starts
        // the feed also stops it.
        stop()
    }
}

/**
 * How far the Telegram connection reaches, keyed by the accounts and the server's features.
 *
 * @return the reach the export rows present behind.
 */
public fun AppServices.savedReach(): Flow<SavedReach> =
    combine(telegram.accounts.followed(), features.features, SavedReach.Companion::of)

/**
 * Acts on the reach: Connect opens the add-account sheet, Export starts the saved export, and the
 * other reaches are logged as unreachable.
 *
 * @param request the parts to send.
 * @param reach the answer the question resolved to.
 */
public fun AppServices.saveToSaved(request: SavedExportRequest, reach: SavedReach) {
    when (reach) {
        // With no navigator, Connect does nothing and logs nothing.
        SavedReach.Connect -> navigator?.open(TelegramAddAccountRoute, RoutePresentation.Sheet)
        SavedReach.Export -> savedExports.start(request)
        // These reaches offer no export, so reaching this point is only logged.
        SavedReach.None, SavedReach.TextCopy ->
            logger.warning("telegram_saved_export_unreachable", mapOf("reach" to reach.name))
    }
}
