/*
 * Builds the kind's serializer from OpenEnumSerializer, passing of as decode and raw as rawOf.
 */
package life.lifeos.core.contracts

internal object CompanyTelegramFileKindSerializer
    : OpenEnumSerializer<CompanyTelegramFileKind>(
        serialName = "CompanyTelegramFileKind",
        decode = CompanyTelegramFileKind.Companion::of,
        rawOf = CompanyTelegramFileKind::raw,
    )
