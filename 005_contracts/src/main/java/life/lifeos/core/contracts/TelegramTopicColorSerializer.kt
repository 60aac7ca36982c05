/*
 * Plugs TelegramTopicColor into OpenEnumSerializer, with of as the decoder and raw as the encoded
 * form.
 */
package life.lifeos.core.contracts

public object TelegramTopicColorSerializer :
    OpenEnumSerializer<TelegramTopicColor>(
        serialName = "TelegramTopicColor",
        decode = TelegramTopicColor::of,
        rawOf = { it.raw },
    )
