/*
 * Pairs each state tag with its payload class and serializer, so invite-created JSON can be read
 * and written as one of three variants.
 */
package life.lifeos.core.contracts

internal object TelegramAgentInviteCreatedSerializer : DiscriminatedUnionSerializer<TelegramAgentInviteCreated>(
  serialName = "TelegramAgentInviteCreated",
  discriminator = "state",
  variants = listOf(
    UnionVariant.payload(
      tag = "pending",
      type = TelegramAgentInviteCreatedPending::class,
      serializer = TelegramAgentInviteCreatedPending.serializer(),
    ),
    UnionVariant.payload(
      tag = "failed",
      type = TelegramAgentInviteCreatedFailed::class,
      serializer = TelegramAgentInviteCreatedFailed.serializer(),
    ),
    UnionVariant.payload(
      tag = "done",
      type = TelegramAgentInviteCreatedDone::class,
      serializer = TelegramAgentInviteCreatedDone.serializer(),
    ),
  ),
  unknown = TelegramAgentInviteCreated::Unknown,
  unknownRaw = { (it as? TelegramAgentInviteCreated.Unknown)?.raw },
)
