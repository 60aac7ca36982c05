/*
 * Plugs the impact type into OpenEnumSerializer, decoding with of and encoding each value's raw
 * string.
 */
package life.lifeos.core.contracts

object RuntimeReleaseChangelogDirectCommitsItemRuntimeImpactSerializer : OpenEnumSerializer<RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact>(
    serialName = "RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact",
    decode = RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact.Companion::of,
    rawOf = { it.raw }
)
