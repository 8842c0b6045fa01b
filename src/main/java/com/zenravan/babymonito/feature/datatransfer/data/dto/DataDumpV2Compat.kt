@file:JvmName("DataDumpV2Kt")

package com.zenravan.babymonito.feature.datatransfer.data.dto

import android.util.Log
import com.zenravan.babymonito.feature.datatransfer.data.DataDump

/**
 * Upgrade natif v2 → v3.
 *
 * Les `medications` et `medicationIntakes` sont droppés avec log ; les
 * `careKinds` et `dailyCares` sont repris tels quels.
 */
fun DataDumpV2.upgradeToV3(): DataDump {
    // A warning is logged only when something is actually lost. Medication data is never carried
    // into v3.
    if (medications.isNotEmpty() || medicationIntakes.isNotEmpty()) {
        Log.w(
            TAG,
            "Dropping ${medications.size} medications + ${medicationIntakes.size} " +
                "medicationIntakes from v2 import — Epic 5 scope retired V1 (story 9.5).",
        )
    }
    // The arguments are positional, so their order must match the DataDump constructor.
    return DataDump(
        schemaVersion,
        3,
        exportedAt,
        babyName,
        deviceLabel,
        babies,
        feedings,
        diapers,
        weights,
        // Médicaments : toujours vides en v3.
        emptyList(),
        careKinds,
        dailyCares,
        preferences,
    )
}

private const val TAG = "DataDumpV2Compat"
