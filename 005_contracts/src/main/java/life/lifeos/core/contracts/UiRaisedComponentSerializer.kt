/*
 * Binds UiRaisedComponent to OpenEnumSerializer under that serial name, passing its of and raw
 * functions.
 */
package life.lifeos.core.contracts

object UiRaisedComponentSerializer :
  OpenEnumSerializer<UiRaisedComponent>(
    "UiRaisedComponent",
    UiRaisedComponent::of,
    UiRaisedComponent::raw,
  )
