/*
 * Serializes ConnectorState through its raw string and turns decoded text back into a state with
 * ConnectorState.of.
 */
package life.lifeos.core.contracts

object ConnectorStateSerializer :
    OpenEnumSerializer<ConnectorState>("ConnectorState", ConnectorState.Companion::of, { it.raw })
