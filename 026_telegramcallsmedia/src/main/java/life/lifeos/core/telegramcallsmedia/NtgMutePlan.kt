package life.lifeos.core.telegramcallsmedia

/**
 * Whether the microphone carries audio and whether the library mute is used.
 * The library mute applies only when muted, connected and without a camera.
 */
data class NtgMutePlan(val microphone: Boolean, val libraryMuted: Boolean) {
    companion object {
        fun of(muted: Boolean, camera: Boolean, connected: Boolean): NtgMutePlan {
            val library = muted && connected && !camera
            // Muted, connected and without a camera gives microphone true, because the library
            // mute silences it instead.
            return NtgMutePlan(microphone = !muted || library, libraryMuted = library)
        }
    }
}
