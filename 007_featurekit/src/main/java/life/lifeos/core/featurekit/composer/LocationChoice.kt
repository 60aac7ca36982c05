/*
 * Bundles a busy flag with a no-argument pick callback.
 */
package life.lifeos.core.featurekit.composer

class LocationChoice(val busy: Boolean, val pick: () -> Unit)
