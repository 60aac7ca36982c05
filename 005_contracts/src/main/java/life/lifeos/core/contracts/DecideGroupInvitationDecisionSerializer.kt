/*
 * Plugs the decision type into OpenEnumSerializer, decoding through of and encoding each value as
 * its raw string.
 */
package life.lifeos.core.contracts

object DecideGroupInvitationDecisionSerializer : OpenEnumSerializer<DecideGroupInvitationDecision>(
    serialName = "DecideGroupInvitationDecision",
    decode = DecideGroupInvitationDecision::of,
    rawOf = { it.raw },
)
