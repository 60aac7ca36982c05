/*
 * Builds the open-enum serializer from GoalVerdict::of and each verdict's raw string.
 */
package life.lifeos.core.contracts

object GoalVerdictSerializer :
    OpenEnumSerializer<GoalVerdict>("GoalVerdict", GoalVerdict::of, { it.raw })
