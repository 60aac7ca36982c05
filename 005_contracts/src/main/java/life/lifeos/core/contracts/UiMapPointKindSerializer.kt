/*
 * Plugs UiMapPointKind into OpenEnumSerializer, decoding through of and encoding each kind's raw.
 */
package life.lifeos.core.contracts

internal object UiMapPointKindSerializer : OpenEnumSerializer<UiMapPointKind>(
    serialName = "UiMapPointKind",
    decode = UiMapPointKind::of,
    rawOf = { it.raw },
)
