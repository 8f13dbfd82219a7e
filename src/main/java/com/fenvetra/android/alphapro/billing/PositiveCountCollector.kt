package com.fenvetra.android.alphapro.billing

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that emits true downstream when the incoming count is greater than 0, otherwise false.
 */
class PositiveCountCollector(
    val hasPurchasesFlow: FlowCollector<Boolean>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val hasPurchases = (value as Number).toInt() > 0
        hasPurchasesFlow.emit(hasPurchases)
    }
}
