package life.lifeos.core.contracts

/** Offen dekodiert: unbekannte Werte werden zu [ChartKind.Unknown]. */
internal object ChartKindSerializer :
    OpenEnumSerializer<ChartKind>("ChartKind", ChartKind::of, { it.raw })
