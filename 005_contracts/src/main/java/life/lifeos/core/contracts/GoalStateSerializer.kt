package life.lifeos.core.contracts

/**
 * Same open-enum mapping as GeoTaxiProviderSerializer, using the raw strings of GoalState.
 */
object GoalStateSerializer : OpenEnumSerializer<GoalState>(
    name = "GoalState",
    of = GoalState::of,
    raw = GoalState::raw,
)
