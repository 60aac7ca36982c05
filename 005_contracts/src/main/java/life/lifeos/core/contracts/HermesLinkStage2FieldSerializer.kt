package life.lifeos.core.contracts

/**
 * Maps fields to and from their raw strings; unmatched values pass through [Unknown] unchanged.
 */
object HermesLinkStage2FieldSerializer : OpenEnumSerializer<HermesLinkStage2Field>(
    name = "HermesLinkStage2Field",
    decode = HermesLinkStage2Field::of,
    raw = HermesLinkStage2Field::raw,
)
