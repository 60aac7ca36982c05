package life.lifeos.core.contracts

/**
 * [OpenEnumSerializer] for [FileUploadState]; an unknown value decodes to
 * [FileUploadState.Unknown].
 */
object FileUploadStateSerializer : OpenEnumSerializer<FileUploadState>(
    name = "FileUploadState",
    valueOf = FileUploadState::of,
    raw = { it.raw },
)
