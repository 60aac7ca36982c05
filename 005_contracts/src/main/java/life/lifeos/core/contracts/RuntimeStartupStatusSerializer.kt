/*
 * Hands OpenEnumSerializer the of lookup as its decoder and each value's raw string as its string
 * form.
 */
package life.lifeos.core.contracts

internal object RuntimeStartupStatusSerializer : OpenEnumSerializer<RuntimeStartupStatus>(
    serialName = "RuntimeStartupStatus",
    decode = RuntimeStartupStatus.Companion::of,
    rawOf = { it.raw },
)
