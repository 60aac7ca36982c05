package life.lifeos.core.telegramcalls

import java.time.Clock

import kotlinx.coroutines.CoroutineScope

import life.lifeos.core.contracts.TelegramCallProtocol
import life.lifeos.core.observability.Logger

/** The dependencies shared by the parts of a call. */
internal class TelegramCallParts(
    val gateway: TelegramCallGateway,
    val media: TelegramCallMedia,
    val protocol: TelegramCallProtocol,
    val clock: Clock,
    val random: RandomSource,
    val ids: RequestIds,
    val journal: TelegramCallJournal,
    val logger: Logger,
    val scope: CoroutineScope,
)
