package life.lifeos.core.contracts

/**
 * Picks the variant from the "state" field. A tag other than pending, failed or done becomes
 * Unknown with its raw JSON. unknownRaw gives that JSON back for Unknown values and null for all
 * others.
 */
internal object TelegramAgentInviteCreatedSerializer : DiscriminatedUnionSerializer<TelegramAgentInviteCreated>(
  name = "TelegramAgentInviteCreated",
  discriminator = "state",
  variants = listOf(
    UnionVariant.payload(
      tag = "pending",
      payloadKClass = TelegramAgentInviteCreatedPending::class,
      payloadSerializer = TelegramAgentInviteCreatedPending.serializer(),
    ),
    UnionVariant.payload(
      tag = "failed",
      payloadKClass = TelegramAgentInviteCreatedFailed::class,
      payloadSerializer = TelegramAgentInviteCreatedFailed.serializer(),
    ),
    UnionVariant.payload(
      tag = "done",
      payloadKClass = TelegramAgentInviteCreatedDone::class,
      payloadSerializer = TelegramAgentInviteCreatedDone.serializer(),
    ),
  ),
  unknownWrap = TelegramAgentInviteCreated::Unknown,
  unknownRaw = { (it as? TelegramAgentInviteCreated.Unknown)?.raw },
)
