/*
 * Connects the media kind to kotlinx serialization by passing OpenEnumSerializer the companion's
 * of function and the raw property.
 */
package life.lifeos.core.contracts

object TelegramGroupMediaKindSerializer :
    OpenEnumSerializer<TelegramGroupMediaKind>(
        serialName = "TelegramGroupMediaKind",
        decode = TelegramGroupMediaKind.Companion::of,
        rawOf = TelegramGroupMediaKind::raw,
    )
