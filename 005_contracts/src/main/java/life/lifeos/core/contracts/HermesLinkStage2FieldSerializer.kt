/*
 * Supplies OpenEnumSerializer with HermesLinkStage2Field's of and raw; of turns unmatched strings
 * into Unknown instead of failing.
 */
package life.lifeos.core.contracts

object HermesLinkStage2FieldSerializer : OpenEnumSerializer<HermesLinkStage2Field>(
    serialName = "HermesLinkStage2Field",
    decode = HermesLinkStage2Field::of,
    rawOf = HermesLinkStage2Field::raw,
)
