/*
 * Builds the outcome serializer from of, which turns strings into outcomes, and raw, which turns
 * them back.
 */
package life.lifeos.core.contracts

object RoomMessageCallOutcomeSerializer :
    OpenEnumSerializer<RoomMessageCallOutcome>("RoomMessageCallOutcome", RoomMessageCallOutcome::of, { it.raw })
