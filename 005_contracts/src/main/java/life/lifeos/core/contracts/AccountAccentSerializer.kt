/*
 * Plugs AccountAccent.of and raw into the shared open-enum serializer.
 */
package life.lifeos.core.contracts

object AccountAccentSerializer : OpenEnumSerializer<AccountAccent>(
    "AccountAccent",
    AccountAccent.Companion::of,
    { it.raw },
)
