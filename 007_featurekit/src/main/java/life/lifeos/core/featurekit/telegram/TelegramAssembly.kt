package life.lifeos.core.featurekit.telegram

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.telegram.Telegram
import life.lifeos.core.telegram.TelegramClock
import life.lifeos.core.telegram.TelegramParts
import life.lifeos.core.telegram.TelegramPlatform

/**
 * Assembles [Telegram] from the app's services, and has it forget its state before sign-out.
 */
fun AppServices.assembleTelegram(): Telegram {
    // Hub streams log under a "telegram" child logger and run in the main scope.
    val streams = HubWatchParts(sync.hub, sync.sleeper, logger.child("telegram"), mainScope)
    // Media work runs on IO within the main scope; the callback forgets the cached Telegram images.
    val media = AppTelegramMedia(
        io = CoroutineScope(mainScope.coroutineContext + Dispatchers.IO),
        downloads = artifacts.services.downloads,
        images = { caches.forgetTelegramImages() }
    ).also { it.started() }
    // The media is started before the platform receives it. Its IO scope keeps mainScope's job, so
    // cancelling mainScope also stops media work.
    val platform = TelegramPlatform(
        clock = TelegramClock(timeEnvironment, sync.sleeper),
        onScreen = presencePulse.beating,
        localMedia = media
    )
    // The intents wrap the app's shared ledger, so Telegram intents sit beside others under the
    // "telegram." scope.
    return Telegram(
        TelegramParts(
            api = api,
            intents = LedgerTelegramIntents(intents),
            hints = streams,
            platform = platform,
            storage = sources,
            features = features
        )
    ).also { telegram -> beforeSignOut { telegram.forget() } }
}
