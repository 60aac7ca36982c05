/*
 * Serializes call directions as their raw string and decodes them with TelegramCallDirection.of.
 */
package life.lifeos.core.contracts

object TelegramCallDirectionSerializer :
    OpenEnumSerializer<TelegramCallDirection>("TelegramCallDirection", TelegramCallDirection::of, { it.raw })
