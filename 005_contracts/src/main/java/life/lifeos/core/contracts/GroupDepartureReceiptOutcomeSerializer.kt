package life.lifeos.core.contracts

/** Round-trips [GroupDepartureReceiptOutcome] as its raw wire string. */
public object GroupDepartureReceiptOutcomeSerializer : OpenEnumSerializer<GroupDepartureReceiptOutcome>(
    name = "GroupDepartureReceiptOutcome",
    fromRaw = GroupDepartureReceiptOutcome::of,
    rawOf = { it.raw },
)
