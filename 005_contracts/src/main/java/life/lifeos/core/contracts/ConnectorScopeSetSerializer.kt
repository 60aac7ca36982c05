/*
 * Hands OpenEnumSerializer the of lookup and raw string for ConnectorScopeSet.
 */
package life.lifeos.core.contracts

object ConnectorScopeSetSerializer : OpenEnumSerializer<ConnectorScopeSet>(
    "ConnectorScopeSet", ConnectorScopeSet::of, { it.raw },
)
