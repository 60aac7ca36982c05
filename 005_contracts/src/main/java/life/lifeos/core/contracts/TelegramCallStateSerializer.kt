/*
 * Binds TelegramCallState to OpenEnumSerializer, which is given of for reading and raw for
 * writing.
 */
package life.lifeos.core.contracts

object TelegramCallStateSerializer :
    OpenEnumSerializer<TelegramCallState>("TelegramCallState", TelegramCallState::of, { it.raw })
