package life.lifeos.core.contracts

// Maps TelegramLoginCodeVia to and from its raw wire string.
internal object TelegramLoginCodeViaSerializer : OpenEnumSerializer<TelegramLoginCodeVia>(
  serialName = "TelegramLoginCodeVia",
  decode = TelegramLoginCodeVia.Companion::of,
  rawOf = { it.raw },
)
