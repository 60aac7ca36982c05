package life.lifeos.core.calls

/** One foreign-call transition handed to the active slot through [CallSlot.foreignCall]. */
enum class ForeignCallStep { Ringing, Taken, Released }
