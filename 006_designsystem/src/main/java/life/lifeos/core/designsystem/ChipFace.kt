package life.lifeos.core.designsystem

/** The face of a chip: its label, badge count and optional glyph. */
internal class ChipFace(val label: String, val badge: Int, val glyph: RailGlyph?)
