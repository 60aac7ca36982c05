/*
 * Hands OpenEnumSerializer the name "UiTrustedComponent", UiTrustedComponent.of and a raw getter.
 */
package life.lifeos.core.contracts

object UiTrustedComponentSerializer : OpenEnumSerializer<UiTrustedComponent>(
    "UiTrustedComponent", UiTrustedComponent::of, { it.raw },
)
