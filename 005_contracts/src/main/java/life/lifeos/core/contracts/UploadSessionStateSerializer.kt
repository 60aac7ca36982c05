package life.lifeos.core.contracts

/**
 * Decodes through `of` and encodes `raw`, so unrecognised strings survive a round trip unchanged.
 */
object UploadSessionStateSerializer : OpenEnumSerializer<UploadSessionState>(
    typeName = "UploadSessionState",
    decode = UploadSessionState::of,
    encode = { it.raw },
)
