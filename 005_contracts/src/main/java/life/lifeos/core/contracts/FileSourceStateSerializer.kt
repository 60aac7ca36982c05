package life.lifeos.core.contracts

/**
 * Both lambdas work on raw, so of(x.raw) gives back a value equal to x.
 */
internal object FileSourceStateSerializer : OpenEnumSerializer<FileSourceState>(
    name = "FileSourceState",
    unknown = FileSourceState.Companion::of,
    raw = { it.raw },
)
