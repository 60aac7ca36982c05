package life.lifeos.core.contracts

/**
 * Wire form is the library's raw string (`lifeos-answer-v1`); unknown strings round-trip through
 * [UiLibrary.Unknown].
 */
object UiLibrarySerializer : OpenEnumSerializer<UiLibrary>(
    "UiLibrary",
    UiLibrary::of,
    UiLibrary::raw,
)
