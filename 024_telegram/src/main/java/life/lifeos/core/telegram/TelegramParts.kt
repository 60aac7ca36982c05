package life.lifeos.core.telegram

import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ServerFeatures
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.SourceStorage

/**
 * Dependencies for the Telegram feature.
 */
class TelegramParts(
    val api: ApiClient,
    val intents: TelegramIntents,
    val hints: HubWatchParts,
    val platform: TelegramPlatform,
    val storage: SourceStorage? = null,
    val features: ServerFeatures? = null,
)
