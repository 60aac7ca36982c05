package life.lifeos.core.contracts

/**
 * Parsing goes through of, so unlisted strings decode as Unknown.
 */
internal object CompanyTelegramFileKindSerializer
    : OpenEnumSerializer<CompanyTelegramFileKind>(
        name = "CompanyTelegramFileKind",
        parse = CompanyTelegramFileKind.Companion::of,
        rawOf = CompanyTelegramFileKind::raw,
    )
