/*
 * Hooks the status into the open-enum serializer, decoding strings with of and encoding each
 * value's raw.
 */
package life.lifeos.core.contracts

object RuntimeReleaseChangelogStatusSerializer : OpenEnumSerializer<RuntimeReleaseChangelogStatus>(
    serialName = "RuntimeReleaseChangelogStatus",
    decode = RuntimeReleaseChangelogStatus::of,
    rawOf = RuntimeReleaseChangelogStatus::raw,
)
