/*
 * Passes OpenEnumSerializer the serial name, the raw-to-type lookup and the raw accessor.
 */
package life.lifeos.core.contracts

object FileRecipientTypeSerializer : OpenEnumSerializer<FileRecipientType>(
    "FileRecipientType",
    FileRecipientType.Companion::of,
    { it.raw },
)
