/*
 * Serializes AccountLocale by its raw tag, building values through AccountLocale.of.
 */
package life.lifeos.core.contracts

/**
 * An unmatched tag becomes Unknown, whose raw returns that same tag.
 */
object AccountLocaleSerializer : OpenEnumSerializer<AccountLocale>(
    "AccountLocale",
    AccountLocale.Companion::of,
    AccountLocale::raw,
)
