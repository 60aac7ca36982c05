package life.lifeos.core.glasses

/**
 * Thrown when a glasses operation fails. See [GlassesFailure].
 */
class GlassesException(
    val failure: GlassesFailure,
) : Exception("glasses_${failure.name}")
