@file:JvmName("MicrophoneKt")

package life.lifeos.core.featurekit.device

/**
 * Runs [playback] before every recording starts.
 */
fun Microphone.silencing(playback: () -> Unit): Microphone =
    Microphone { target, maximumSeconds, events ->
        playback()
        record(target, maximumSeconds, events)
    }

/**
 * Refuses to record while realtime voice is talking, so the two never open the microphone at once.
 */
fun Microphone.yieldingTo(talking: () -> Boolean): Microphone =
    Microphone { target, maximumSeconds, events ->
        if (talking()) throw MicrophoneRefusedException(MicrophoneRefusal.VoiceMode, "voice_mode_active")
        record(target, maximumSeconds, events)
    }
