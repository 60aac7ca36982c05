/*
 * Hands StalledMediaJobStatus.of and its raw string to OpenEnumSerializer, so an unlisted status
 * text turns into Unknown.
 */
package life.lifeos.core.contracts

object StalledMediaJobStatusSerializer : OpenEnumSerializer<StalledMediaJobStatus>(
    "StalledMediaJobStatus",
    StalledMediaJobStatus::of,
    { it.raw },
)
