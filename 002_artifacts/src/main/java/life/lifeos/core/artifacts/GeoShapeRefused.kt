package life.lifeos.core.artifacts

/** Thrown when a geo shape is refused; always carries the same message. */
class GeoShapeRefused : Exception("geo_shape_refused")
