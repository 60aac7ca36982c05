package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramOutgoing

/** Receives outgoing messages once they are accepted. */
interface OutgoingSink {

    /**
     * Returns nothing, so a sink cannot refuse or report back.
     */
    fun accepted(outgoing: TelegramOutgoing)
}
