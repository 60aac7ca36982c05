package life.lifeos.core.featurekit.consent

/**
 * Whether the user's consent allows personal data to reach the personal AI.
 */
public interface AiConsentGate {
    /** Whether consent is currently granted. */
    public val granted: Boolean

    /**
     * Returns whether consent is granted, asking the user when undecided;
     * `false` if they declined.
     */
    public suspend fun ensure(): Boolean
}
