/*
 * Maps StartTelegramLogin to a union keyed by the "method" field, pairing "qr" and "phone" with
 * their own serializers.
 */
package life.lifeos.core.contracts

object StartTelegramLoginSerializer : DiscriminatedUnionSerializer<StartTelegramLogin>(
        serialName = "StartTelegramLogin",
        discriminator = "method",
        variants = listOf(
            UnionVariant.payload("qr", StartTelegramLoginQr::class, StartTelegramLoginQr.serializer()),
            UnionVariant.payload("phone", StartTelegramLoginPhone::class, StartTelegramLoginPhone.serializer()),
        ),
        unknown = { StartTelegramLogin.Unknown(it) },
        unknownRaw = { (it as? StartTelegramLogin.Unknown)?.raw },
)
