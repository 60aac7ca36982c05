package life.lifeos.core.contracts

// Maps TelegramLoginCodeVia to and from its raw wire string.
internal object TelegramLoginCodeViaSerializer : OpenEnumSerializer<TelegramLoginCodeVia>(
  name = "TelegramLoginCodeVia",
  parse = TelegramLoginCodeVia.Companion::of,
  raw = { it.raw },
)
