package com.zenravan.babymonito.datatransfer

import android.app.Application
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.datatransfer.data.dto.CareKindExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.CareSlotWire
import com.zenravan.babymonito.feature.datatransfer.data.dto.DailyCareExportDtoV1
import com.zenravan.babymonito.feature.datatransfer.data.dto.DailyCareKindWire
import com.zenravan.babymonito.feature.datatransfer.data.dto.DataDumpV1
import com.zenravan.babymonito.feature.datatransfer.data.dto.DiaperExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.DiaperTypeWire
import com.zenravan.babymonito.feature.datatransfer.data.dto.MedicationExportDtoV2
import com.zenravan.babymonito.feature.datatransfer.data.dto.toEntity
import com.zenravan.babymonito.feature.datatransfer.data.dto.toExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.upgradeToV2
import com.zenravan.babymonito.feature.datatransfer.data.dto.upgradeToV3
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** How older dumps are upgraded and how wire rows map back to entities on import. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DumpWireRulesTest {

    @Test
    fun version1DumpUpgradesToCurrentFormat() {
        fun care(id: Long, kind: DailyCareKindWire) = DailyCareExportDtoV1(id, 1, 1000 * id, kind, CareSlotWire.MORNING, "p")
        val v1 = DataDumpV1(
            1, 1, "2024-01-01T00:00:00Z", "Léa", "Pixel", emptyList(), emptyList(), emptyList(), emptyList(),
            listOf(MedicationExportDtoV2(1, 1, "Doliprane", 360)), emptyList(),
            listOf(care(1, DailyCareKindWire.CORD), care(2, DailyCareKindWire.VITAMIN_K), care(3, DailyCareKindWire.NOSE)),
            JsonObject(emptyMap()),
        )
        val v3 = v1.upgradeToV2().upgradeToV3()
        assertEquals(3, v3.exportFormatVersion)
        // Seeds 1, 3, 4, 5 stand in for v1's kinds; vitamin K rows are dropped, the others keep their seed.
        assertEquals(listOf(1L, 3L, 4L, 5L), v3.careKinds.map { it.id })
        assertEquals(listOf(1L to 3L, 3L to 5L), v3.dailyCares.map { it.id to it.careKindId })
        // Medications left the format with v3; nothing of them is carried.
        assertEquals(emptyList<Any>(), v3.medicationNotes)
    }

    @Test
    fun wireRowsMapBackWithTheirDefaults() {
        // Diaper quantities outside 1..3 become unknown instead of failing the import.
        val diaper = DiaperExportDto(1, 1, 5, DiaperTypeWire.BOTH, urineQuantity = 4, stoolQuantity = 2).toEntity()
        assertNull(diaper.urineQuantity)
        assertEquals(2, diaper.stoolQuantity)
        // Custom kinds get no label resource; built-ins get the seed sentinel.
        assertNull(CareKindExportDto(1000, "Bain", true, true, 60).toEntity().labelResId)
        assertEquals(-1, CareKindExportDto(3, null, false, true, 30).toEntity().labelResId)
        // protocolId is required on decode, so export writes it empty.
        assertEquals("", DailyCareEntity(1, 1, 5, 3).toExportDto().protocolId)
    }
}
