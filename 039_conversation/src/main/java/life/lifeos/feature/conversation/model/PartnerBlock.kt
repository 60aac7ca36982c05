package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.featurekit.people.BlockTarget
import life.lifeos.core.featurekit.people.PersonBlockFlow
import life.lifeos.core.sync.OutgoingMessage

/**
 * Per-chat wrapper over the reusable block flow for the chat's partner.
 */
class PartnerBlock(val flow: PersonBlockFlow) {
  /** Outgoing ids whose refusal has already reached the flow, so re-reading the tail can't act twice. */
  private val heard = mutableSetOf<String>()

  /** Whether the partner is marked as blocked in the known statuses. */
  fun isBlocked(partner: RoomMember?, known: Map<String, Boolean>): Boolean = partner != null && known[partner.id] == true

  /** Ask the flow to block or unblock the partner. */
  fun ask(partner: RoomMember, block: Boolean) {
    flow.ask(BlockTarget(partner.id, partner.displayName), block)
  }

  /** Pass each refused send to the flow once. */
  fun hear(partner: RoomMember, pending: List<OutgoingMessage>) {
    for (outgoing in pending) {
      val refused = outgoing.state as? OutgoingMessage.State.Refused ?: continue
      // Set.add returns false for an id already passed on, so a refusal seen again on a later call
      // is skipped. Ids are never removed, so the set only grows while this wrapper lives.
      if (heard.add(outgoing.id)) flow.learn(partner.id, refused.code)
    }
  }
}
