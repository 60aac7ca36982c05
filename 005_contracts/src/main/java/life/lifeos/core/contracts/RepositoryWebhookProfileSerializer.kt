/*
 * Builds the profile serializer from OpenEnumSerializer, supplying of to decode and raw as each
 * value's string.
 */
package life.lifeos.core.contracts

object RepositoryWebhookProfileSerializer : OpenEnumSerializer<RepositoryWebhookProfile>(
    serialName = "RepositoryWebhookProfile",
    decode = RepositoryWebhookProfile.Companion::of,
    rawOf = { it.raw },
)
