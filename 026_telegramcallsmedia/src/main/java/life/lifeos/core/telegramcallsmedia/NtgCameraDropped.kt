package life.lifeos.core.telegramcallsmedia

/** The payload with the next camera was refused during a switch, so the capture has no camera. */
internal class NtgCameraDropped(cause: Throwable) : RuntimeException(cause)
