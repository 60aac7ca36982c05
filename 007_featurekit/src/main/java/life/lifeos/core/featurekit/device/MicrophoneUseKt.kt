@file:JvmName("MicrophoneUseKt")

package life.lifeos.core.featurekit.device

/**
 * Counts every recording of this microphone in [use], from start until it stops, hits its
 * limit, breaks or fails to start.
 */
fun Microphone.counted(use: MicrophoneUse): Microphone =
    Microphone { target, maximumSeconds, events ->
        val release = use.acquire()
        val ending = object : MicrophoneEvents {
            override fun limit() {
                release()
                events.limit()
            }

            override fun broken(reason: String) {
                release()
                events.broken(reason)
            }
        }
        val recording = try {
            record(target, maximumSeconds, ending)
        } catch (failure: Exception) {
            release()
            throw failure
        }
        object : MicrophoneRecording by recording {
            override fun stop(): Boolean {
                val stopped = recording.stop()
                release()
                return stopped
            }
        }
    }
