/*
 * Maps UploadSessionState to its raw string, and back through of.
 */
package life.lifeos.core.contracts

object UploadSessionStateSerializer : OpenEnumSerializer<UploadSessionState>(
    serialName = "UploadSessionState",
    decode = UploadSessionState::of,
    rawOf = { it.raw },
)
