package life.lifeos.core.featurekit.composer

import life.lifeos.core.contracts.VoiceCapability

/**
 * Composer-facing voice limits. [maximumSeconds] is the recorder's auto-stop
 * duration. [enabled] mirrors the capability's transcription flag.
 */
data class VoiceLimits(
    val maximumSeconds: Double = 300.0,
    val enabled: Boolean = true,
) {
    companion object {
        private const val BYTES_PER_SECOND = 12_000.0

        /** Headroom under the byte limit. */
        private const val CONTAINER_MARGIN = 0.9

        /**
         * Derives the recording budget from a [VoiceCapability], bounded by
         * 300 s, the capability's duration limit and its byte limit.
         */
        fun of(capability: VoiceCapability): VoiceLimits {
            // For example, 1,000,000 bytes gives 1,000,000 × 0.9 / 12,000 = 75 s.
            val byBytes = capability.maxAudioBytes * CONTAINER_MARGIN / BYTES_PER_SECOND
            val budget = minOf(
                300.0,
                capability.maxAudioSeconds,
                byBytes,
            )
            // A budget below 0.7 s falls back to the 300 s default.
            val maximumSeconds = budget.takeIf { it >= 0.7 } ?: 300.0
            // enabled follows the transcribe flag even when the budget falls back to 300 s.
            return VoiceLimits(
                maximumSeconds = maximumSeconds,
                enabled = capability.transcribe,
            )
        }
    }
}
