package life.lifeos.core.contracts

/**
 * Decodes through NativeChatCommandEffect.of, so an unrecognized wire string becomes Unknown
 * instead of failing.
 */
internal object NativeChatCommandEffectSerializer :
    OpenEnumSerializer<NativeChatCommandEffect>(
        name = "NativeChatCommandEffect",
        of = NativeChatCommandEffect::of,
        rawValue = { it.raw },
    )
