package life.lifeos.core.contracts

/**
 * Serializer for [GeoDisplayRule]: decodes through [GeoDisplayRule.of]
 * and encodes the rule's `raw` string.
 */
object GeoDisplayRuleSerializer : OpenEnumSerializer<GeoDisplayRule>(
    serialName = "GeoDisplayRule",
    decode = GeoDisplayRule::of,
    rawOf = GeoDisplayRule::raw,
)
