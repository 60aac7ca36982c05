/*
 * Pairs of as the parser with raw as the writer, under the type name.
 */
package life.lifeos.core.contracts

object RuntimeStartupLogEntrySourceSerializer : OpenEnumSerializer<RuntimeStartupLogEntrySource>(
    "RuntimeStartupLogEntrySource",
    RuntimeStartupLogEntrySource.Companion::of,
    { it.raw },
)
