package life.lifeos.core.contracts

/**
 * Encoding writes raw back, so an Unknown value round-trips unchanged.
 */
object RepositoryWebhookCommandReceiptStateSerializer :
    OpenEnumSerializer<RepositoryWebhookCommandReceiptState>(
        name = "RepositoryWebhookCommandReceiptState",
        decode = RepositoryWebhookCommandReceiptState::of,
        encode = { it.raw },
    )
