package life.lifeos.core.contracts

/**
 * [OpenEnumSerializer] for [FileUploadState]; an unknown value decodes to
 * [FileUploadState.Unknown].
 */
object FileUploadStateSerializer : OpenEnumSerializer<FileUploadState>(
    serialName = "FileUploadState",
    decode = FileUploadState::of,
    rawOf = { it.raw },
)
