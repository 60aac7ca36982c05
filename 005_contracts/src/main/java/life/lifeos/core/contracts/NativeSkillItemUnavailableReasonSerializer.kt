package life.lifeos.core.contracts

/**
 * Encodes/decodes a [NativeSkillItemUnavailableReason] as its bare JSON string.
 * Decoding is lenient: an unknown reason maps to
 * [NativeSkillItemUnavailableReason.Unknown] carrying the raw text, so an
 * unrecognised reason still deserializes and still round-trips. Round-trips every
 * bare JSON string, including [NativeSkillItemUnavailableReason.U]'s empty string.
 */
public object NativeSkillItemUnavailableReasonSerializer :
    OpenEnumSerializer<NativeSkillItemUnavailableReason>(
        serialName = "NativeSkillItemUnavailableReason",
        decode = NativeSkillItemUnavailableReason.Companion::of,
        rawOf = NativeSkillItemUnavailableReason::raw,
    )
