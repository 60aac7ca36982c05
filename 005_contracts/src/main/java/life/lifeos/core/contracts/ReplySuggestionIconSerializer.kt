package life.lifeos.core.contracts

/** Serialises [ReplySuggestionIcon] as its raw string; unknown strings round-trip via [ReplySuggestionIcon.Unknown]. */
internal object ReplySuggestionIconSerializer :
    OpenEnumSerializer<ReplySuggestionIcon>(
        serialName = "ReplySuggestionIcon",
        decode = ReplySuggestionIcon::of,
        rawOf = { icon -> icon.raw },
    )
