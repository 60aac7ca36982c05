/*
 * Wires RuntimeScopeViewAdmissionState's of lookup and raw accessor into OpenEnumSerializer under
 * that type name.
 */
package life.lifeos.core.contracts

object RuntimeScopeViewAdmissionStateSerializer : OpenEnumSerializer<RuntimeScopeViewAdmissionState>(
    "RuntimeScopeViewAdmissionState",
    RuntimeScopeViewAdmissionState.Companion::of,
    { it.raw },
)
