/*
 * Passes MediaJobStatus.of as the decoder and raw as the string form to OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object MediaJobStatusSerializer : OpenEnumSerializer<MediaJobStatus>(
    serialName = "MediaJobStatus",
    decode = MediaJobStatus::of,
    rawOf = MediaJobStatus::raw,
)
