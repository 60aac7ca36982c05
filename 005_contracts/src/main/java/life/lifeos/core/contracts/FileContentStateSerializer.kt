package life.lifeos.core.contracts

/**
 * Passes FileContentState's string parser and raw accessor to the generic open-enum serializer.
 */
public object FileContentStateSerializer : OpenEnumSerializer<FileContentState>(
    "FileContentState",
    FileContentState.Companion::of,
    FileContentState::raw,
)
