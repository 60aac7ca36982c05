package life.lifeos.core.contracts

/**
 * Decoding goes through UiLiveStatusStatus.of; encoding writes each value's raw string.
 */
internal object UiLiveStatusStatusSerializer : OpenEnumSerializer<UiLiveStatusStatus>(
    name = "UiLiveStatusStatus",
    lift = UiLiveStatusStatus::of,
    lower = { it.raw },
)
