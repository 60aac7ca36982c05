package life.lifeos.feature.settings.hermes

import life.lifeos.core.contracts.HermesConnectCode
import life.lifeos.core.contracts.HermesLinkToken

/**
 * Issued setup material, either a connect code or a link token, together with its link id.
 */
sealed interface HermesSetup {
    /**
     * Both variants expose this, so callers can read the link id without matching on the subtype.
     */
    val linkId: String

    class Code(override val linkId: String, val issued: HermesConnectCode) : HermesSetup

    class Token(override val linkId: String, val issued: HermesLinkToken) : HermesSetup
}
