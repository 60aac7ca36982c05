package life.lifeos.core.calls

/** Ein einzelner Rufversuch am selben Raum. */
class CallAttempt(
    val callId: String,
    val engine: CallMediaEngine,
) {
    /** Absage schon geschickt? */
    var announced = false

    /** Übergabe schon angestoßen? */
    var handedOver = false
}
