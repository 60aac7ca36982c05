/*
 * Reads strings through TelegramDialogSource.of, so unrecognised values become Unknown, and writes
 * each source's raw string.
 */
package life.lifeos.core.contracts

object TelegramDialogSourceSerializer :
    OpenEnumSerializer<TelegramDialogSource>("TelegramDialogSource", TelegramDialogSource::of, { it.raw })
