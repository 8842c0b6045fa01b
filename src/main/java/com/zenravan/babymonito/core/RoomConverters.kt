package com.zenravan.babymonito.core

import android.util.Log
import androidx.room.TypeConverter
import com.zenravan.babymonito.feature.baby.data.BabySex
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein

/**
 * Convertisseurs Room TypeConverters pour les enums stockés en DB sous forme de nom.
 */

class RoomConverters {

    // sein est nullable : on stocke null en DB. Un token inconnu donne null.
    @TypeConverter fun seinToString(sein: Sein?): String? = sein?.name
    /**
     * An unknown token silently becomes null here, with no log, unlike BabySex below.
     */
    @TypeConverter fun stringToSein(value: String?): Sein? = value?.let { runCatching { Sein.valueOf(it) }.getOrNull() }

    @TypeConverter fun babySexToString(sex: BabySex?): String? = sex?.name
    @TypeConverter
    fun stringToBabySex(value: String?): BabySex? =
        value?.let { runCatching { BabySex.valueOf(it) }.getOrElse { e ->
            // Un token DB inconnu ne doit pas être propagé à l'UI,
            // mais on garde une trace pour debug.
            Log.w(TAG, "Unknown BabySex token in DB: '$value'")
            // Returning null instead of throwing keeps one bad row from failing the whole query.
            null
        } }

    @TypeConverter fun feedingTypeToString(type: FeedingType): String = type.name
    /**
     * Non-null and unguarded: valueOf throws on an unknown name. Renaming a FeedingType constant
     * breaks reading rows stored under the old name.
     */
    @TypeConverter fun stringToFeedingType(value: String): FeedingType = FeedingType.valueOf(value)

    @TypeConverter fun diaperTypeToString(type: DiaperType): String = type.name
    /**
     * Same rule for DiaperType: renaming a constant makes existing rows unreadable.
     */
    @TypeConverter fun stringToDiaperType(value: String): DiaperType = DiaperType.valueOf(value)

    private companion object {
        private const val TAG = "RoomConverters"
    }
}
