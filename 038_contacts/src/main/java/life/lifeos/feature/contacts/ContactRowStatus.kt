package life.lifeos.feature.contacts

/**
 * The presence a contact row paints:
 *
 *  - [online] whether the contact is online.
 *  - [busy] whether the contact is busy.
 */
class ContactRowStatus(
    val online: Boolean,
    val busy: Boolean,
)
