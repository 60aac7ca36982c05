package life.lifeos.core.voicemode.wake

/** Carries its code as the exception message. */
class WakeFailure(val reason: WakeFailureReason, val code: String, cause: Throwable? = null) :
    Exception(code, cause)
