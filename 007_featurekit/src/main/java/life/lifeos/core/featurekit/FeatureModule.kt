package life.lifeos.core.featurekit

/**
 * A unit of product functionality that registers its contributions through a
 * [FeatureRegistrar].
 */
public interface FeatureModule {
    public val name: String
    /**
     * Adds this module's contributions through the given registrar.
     */
    public fun register(registrar: FeatureRegistrar)
}
