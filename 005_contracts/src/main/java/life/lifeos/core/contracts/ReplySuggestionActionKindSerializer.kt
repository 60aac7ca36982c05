package life.lifeos.core.contracts

/** Serialises [ReplySuggestionActionKind] as its raw string; unknown strings round-trip via [ReplySuggestionActionKind.Unknown]. */
internal object ReplySuggestionActionKindSerializer :
    OpenEnumSerializer<ReplySuggestionActionKind>(
        name = "ReplySuggestionActionKind",
        factory = ReplySuggestionActionKind::of,
        rawOf = { kind -> kind.raw },
    )
