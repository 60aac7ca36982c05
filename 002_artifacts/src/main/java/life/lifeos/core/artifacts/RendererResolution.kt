package life.lifeos.core.artifacts

/**
 * Whether this device draws an artefact natively or shows the
 * no-preview state, and why.
 */
sealed interface RendererResolution {

    data class Native(val type: String) : RendererResolution

    /**
     * Carries why the no-preview state is shown.
     */
    data class Fallback(val reason: FallbackReason) : RendererResolution
}
