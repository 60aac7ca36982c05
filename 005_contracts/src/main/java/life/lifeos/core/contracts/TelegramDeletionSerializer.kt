/*
 * Gives OpenEnumSerializer `of`, which maps unlisted strings to Unknown, and `raw` for the
 * reverse.
 */
package life.lifeos.core.contracts

public object TelegramDeletionSerializer :
    OpenEnumSerializer<TelegramDeletion>("TelegramDeletion", TelegramDeletion.Companion::of, { it.raw })
