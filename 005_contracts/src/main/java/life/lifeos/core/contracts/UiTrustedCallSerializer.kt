/*
 * Hands OpenEnumSerializer the name "UiTrustedCall", UiTrustedCall.of and a raw getter.
 */
package life.lifeos.core.contracts

object UiTrustedCallSerializer : OpenEnumSerializer<UiTrustedCall>(
    "UiTrustedCall", UiTrustedCall::of, { it.raw },
)
