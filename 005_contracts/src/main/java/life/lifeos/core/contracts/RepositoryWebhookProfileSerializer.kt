package life.lifeos.core.contracts

/**
 * Every profile, including Unknown, is written as its raw string.
 */
object RepositoryWebhookProfileSerializer : OpenEnumSerializer<RepositoryWebhookProfile>(
    name = "RepositoryWebhookProfile",
    decode = RepositoryWebhookProfile.Companion::of,
    encode = { it.raw },
)
