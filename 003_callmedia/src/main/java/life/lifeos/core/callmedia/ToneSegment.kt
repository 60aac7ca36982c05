package life.lifeos.core.callmedia

/** One segment of a [TonePattern]: [millis] of one or more [frequencies], silenced if empty. */
internal class ToneSegment(val frequencies: List<Double>, val millis: Int)
