package life.lifeos.core.contracts

/** Wire form = the raw gateway term string. See [HandoutTerm]. */
object HandoutTermSerializer :
    OpenEnumSerializer<HandoutTerm>("HandoutTerm", HandoutTerm::of, HandoutTerm::raw)
