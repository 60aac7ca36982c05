package life.lifeos.core.contracts

/**
 * Pairs of() with raw so every string round-trips, known or not.
 */
object AppNavigateActionSerializer : OpenEnumSerializer<AppNavigateAction>(
    "AppNavigateAction",
    parse = AppNavigateAction::of,
    encode = AppNavigateAction::raw,
)
