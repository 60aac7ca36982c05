/*
 * Hands the filter's name, the decoder of and the raw-string encoder to OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object RuntimeScopeFilterSerializer :
    OpenEnumSerializer<RuntimeScopeFilter>(
        "RuntimeScopeFilter",
        RuntimeScopeFilter.Companion::of,
        { it.raw },
    )
