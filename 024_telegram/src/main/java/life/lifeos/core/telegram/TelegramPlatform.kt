/*
 * Bundles the clock, the onScreen Boolean state flow and local media, which defaults to None.
 */
package life.lifeos.core.telegram

import kotlinx.coroutines.flow.StateFlow

class TelegramPlatform(
    val clock: TelegramClock,
    val onScreen: StateFlow<Boolean>,
    val localMedia: TelegramLocalMedia = TelegramLocalMedia.None,
)
