/*
 * Maps each media kind to the string key of its on-screen label; Other and every Unknown kind
 * share one generic key.
 */
package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.strings.StringKeys

/** The string key for a media kind's label. */
object MediaLabel {

    /**
     * Returns only the key, and turning it into text is left to the caller; with no else branch,
     * the compiler rejects this when until every kind has a branch.
     */
    fun key(kind: TelegramMediaKind) = when (kind) {
        TelegramMediaKind.Photo -> StringKeys.telegramMediaPhoto
        TelegramMediaKind.Video -> StringKeys.telegramMediaVideo
        TelegramMediaKind.RoundVideo -> StringKeys.telegramMediaRoundVideo
        TelegramMediaKind.Voice -> StringKeys.telegramMediaVoice
        TelegramMediaKind.Audio -> StringKeys.telegramMediaAudio
        TelegramMediaKind.Document -> StringKeys.telegramMediaDocument
        TelegramMediaKind.Sticker -> StringKeys.telegramMediaSticker
        TelegramMediaKind.Animation -> StringKeys.telegramMediaAnimation
        TelegramMediaKind.Location -> StringKeys.telegramMediaLocation
        TelegramMediaKind.Contact -> StringKeys.telegramMediaContact
        TelegramMediaKind.Poll -> StringKeys.telegramMediaPoll
        // Unknown is matched by type with is, so any instance of it falls back to the same label
        // as Other.
        TelegramMediaKind.Other, is TelegramMediaKind.Unknown -> StringKeys.telegramMediaOther
    }
}
