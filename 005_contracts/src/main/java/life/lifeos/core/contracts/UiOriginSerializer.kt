package life.lifeos.core.contracts

/** Forward-compatible wire serializer for [UiOrigin]. */
object UiOriginSerializer :
    OpenEnumSerializer<UiOrigin>("UiOrigin", UiOrigin::of, { it.raw })
