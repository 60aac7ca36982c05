/*
 * Serializes ConnectorViewClient as its raw string and decodes through ConnectorViewClient.of, so
 * unrecognized values survive.
 */
package life.lifeos.core.contracts

object ConnectorViewClientSerializer :
    OpenEnumSerializer<ConnectorViewClient>("ConnectorViewClient", ConnectorViewClient.Companion::of, { it.raw })
