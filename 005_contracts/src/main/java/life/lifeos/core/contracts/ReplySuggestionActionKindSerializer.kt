package life.lifeos.core.contracts

/** Serialises [ReplySuggestionActionKind] as its raw string; unknown strings round-trip via [ReplySuggestionActionKind.Unknown]. */
internal object ReplySuggestionActionKindSerializer :
    OpenEnumSerializer<ReplySuggestionActionKind>(
        serialName = "ReplySuggestionActionKind",
        decode = ReplySuggestionActionKind::of,
        rawOf = { kind -> kind.raw },
    )
