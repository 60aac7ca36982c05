package life.lifeos.core.featurekit.connectors

/**
 * The result of decoding a return link: either a parsed [ConnectorReturn] or a
 * rejection with a reason.
 */
sealed interface ConnectorReturnLink {
    /** A well-formed return link. */
    data class Returned(val value: ConnectorReturn) : ConnectorReturnLink

    /** The link was not accepted; [reason] says why. */
    data class Rejected(val reason: String) : ConnectorReturnLink
}
