/*
 * Gives OpenEnumSerializer the type name, of for parsing and raw for output.
 */
package life.lifeos.core.contracts

object RuntimeStartupLogEntryStreamSerializer : OpenEnumSerializer<RuntimeStartupLogEntryStream>(
    "RuntimeStartupLogEntryStream",
    RuntimeStartupLogEntryStream.Companion::of,
    { it.raw },
)
