package life.lifeos.core.featurekit.composer

/**
 * A thumbnail's upload state: in progress with a fraction, done, or failed with a reason.
 */
sealed interface UploadPhase {
    data class Uploading(val fraction: Double) : UploadPhase
    /**
     * A data object gives Ready equality and a readable toString.
     */
    data object Ready : UploadPhase
    data class Failed(val reason: String) : UploadPhase
}
