/*
 * Passes AppPageName's lookup and raw text to OpenEnumSerializer as the serializer.
 */
package life.lifeos.core.contracts

object AppPageNameSerializer : OpenEnumSerializer<AppPageName>(
  serialName = "AppPageName",
  decode = AppPageName.Companion::of,
  rawOf = { it.raw },
)
