package com.zenravan.babymonito.feature.dailycare.data

import android.database.sqlite.SQLiteConstraintException
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

/**
 * Source unique du suivi « soins quotidiens ».
 */
open class DailyCareRepository(
    private val dao: DailyCareDao,
    private val clock: Clock = Clock.systemDefaultZone(),
) {

    fun observeForBaby(babyId: Long): Flow<List<DailyCareEntity>> = dao.observeForBaby(babyId)

    /**
     * Source pour la liste : réévalue [todayBounds] à chaque changement de date.
     */
    open fun observeToday(babyId: Long): Flow<List<DailyCareEntity>> =
        midnightTickFlow().flatMapLatest {
            val (start, end) = todayBounds()
            dao.observeForDay(babyId, start, end)
        }

    /** Mêmes bornes que [todayBounds], exposées au receiver du widget. */
    internal fun todayBoundsForReceiver(): Pair<Long, Long> = todayBounds()

    /** Plages jour locale [start, end), réévaluée à chaque émission. */
    internal fun todayBounds(): Pair<Long, Long> {
        val zone = clock.zone
        val today = LocalDate.ofInstant(Instant.ofEpochMilli(clock.millis()), zone)
        val start = today.atStartOfDay(zone).toInstant().toEpochMilli()
        // End is the next day's start rather than start plus 24 h, so 23-hour or 25-hour
        // daylight-saving days keep exact bounds.
        val end = today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        return start to end
    }

    /**
     * Émet une fois puis à chaque frontière de jour calendaire via [clock].
     */
    private fun midnightTickFlow(): Flow<Unit> = flow {
        // Emits nothing if the collector is already cancelled.
        if (!currentCoroutineContext().isActive) return@flow
        emit(Unit)
        while (true) {
            val nowMs = clock.millis()
            val zone = clock.zone
            val today = LocalDate.ofInstant(Instant.ofEpochMilli(nowMs), zone)
            val nextMidnight =
                today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
            // Waits until the next local midnight, e.g. 60 000 ms at 23:59:00. The minimum of 1 ms
            // keeps the loop from spinning if the clock already sits on the boundary.
            delay((nextMidnight - nowMs).coerceAtLeast(1))
            if (!currentCoroutineContext().isActive) return@flow
            emit(Unit)
        }
    }

    /**
     * Coche. En cas de violation d'unicité, rend l’id existant trouvé par la
     * clé naturelle (babyId, atMs, careKindId), sinon relance l'exception.
     */
    open suspend fun check(
        babyId: Long,
        careKindId: Long,
        atMs: Long = clock.millis(),
    ): Long =
        try {
            dao.insert(
                DailyCareEntity(
                    babyId = babyId,
                    occurredAtMs = atMs,
                    careKindId = careKindId,
                ),
            ).let { id ->
                if (id == -1L) dao.findIdByNaturalKey(babyId, atMs, careKindId) ?: id else id
            }
        } catch (e: SQLiteConstraintException) {
            // Any constraint failure with no row under this natural key, for example a foreign-key
            // failure, rethrows the original exception.
            dao.findIdByNaturalKey(babyId, atMs, careKindId) ?: throw e
        }

    /**
     * Lecture ponctuelle (non réactive) des cochages dont l’horodatage tombe
     * dans `[startOfDayMs, endOfDayMs)`.
     */
    open suspend fun snapshotForDay(
        babyId: Long,
        startOfDayMs: Long,
        endOfDayMs: Long,
    ): List<DailyCareEntity> = dao.snapshotForDay(babyId, startOfDayMs, endOfDayMs)

    /** Supprime la ligne identifiée. */
    open suspend fun uncheck(eventId: Long) {
        dao.deleteById(eventId)
    }

    /**
     * Reporte un événement à [occurredAtMs]. Une violation d'unicité remonte
     * telle quelle ([android.database.sqlite.SQLiteConstraintException]).
     */
    open suspend fun updateTimestamp(eventId: Long, occurredAtMs: Long): Int =
        dao.updateTimestamp(eventId, occurredAtMs)
}
