/*
 * Converts command effects to and from their raw strings, with unmatched strings decoded as
 * Unknown.
 */
package life.lifeos.core.contracts

internal object NativeChatCommandEffectSerializer :
    OpenEnumSerializer<NativeChatCommandEffect>(
        serialName = "NativeChatCommandEffect",
        decode = NativeChatCommandEffect::of,
        rawOf = { it.raw },
    )
