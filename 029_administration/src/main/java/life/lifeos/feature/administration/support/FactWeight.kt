package life.lifeos.feature.administration.support

/**
 * A row-card body line's weight.
 */
enum class FactWeight { Plain, Strong, Danger }
