package life.lifeos.core.contracts

/**
 * Encodes/decodes a [NativeSkillItemOrigin] as its bare JSON string. Decoding is
 * lenient: any origin that is not one of the known cases maps to
 * [NativeSkillItemOrigin.Unknown] carrying the raw text, so an unrecognised
 * origin still deserializes and still round-trips.
 */
public object NativeSkillItemOriginSerializer : OpenEnumSerializer<NativeSkillItemOrigin>(
    serialName = "NativeSkillItemOrigin",
    decode = NativeSkillItemOrigin.Companion::of,
    rawOf = NativeSkillItemOrigin::raw,
)
