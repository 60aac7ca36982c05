/*
 * Connects RuntimeScopeViewKind's of and raw to OpenEnumSerializer for kotlinx serialization.
 */
package life.lifeos.core.contracts

object RuntimeScopeViewKindSerializer : OpenEnumSerializer<RuntimeScopeViewKind>(
    "RuntimeScopeViewKind",
    RuntimeScopeViewKind.Companion::of,
    { it.raw },
)
