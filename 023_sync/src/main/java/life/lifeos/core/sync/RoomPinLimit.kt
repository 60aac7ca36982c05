package life.lifeos.core.sync

/**
 * The ceiling on how many pins a person keeps, and the code of the refusal past it.
 */
object RoomPinLimit {
    /**
     * At most ten pins each; past that, the refusal carries CODE.
     */
    const val PER_PERSON: Int = 10

    const val CODE: String = "room_pin_limit"
}
