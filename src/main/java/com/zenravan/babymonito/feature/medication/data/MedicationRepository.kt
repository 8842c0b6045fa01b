/*
 * Forwards each call unchanged to MedicationNoteDao, and its members are open so they can be
 * overridden. findLabelsAt, insertAllPreservingIds and deleteAll get no wrapper here.
 */
package com.zenravan.babymonito.feature.medication.data

import kotlinx.coroutines.flow.Flow

open class MedicationRepository(private val noteDao: MedicationNoteDao) {

    open fun observeNotesForBaby(babyId: Long): Flow<List<MedicationNoteEntity>> =
        noteDao.observeForBaby(babyId)

    open suspend fun insertNote(note: MedicationNoteEntity): Long =
        noteDao.insert(note)

    open suspend fun updateNote(note: MedicationNoteEntity) =
        noteDao.update(note)

    /**
     * Argument order flips here: the repository takes babyId first, while the DAO takes id first.
     */
    open suspend fun deleteNote(babyId: Long, id: Long) =
        noteDao.deleteById(id, babyId)

    open suspend fun getNoteById(babyId: Long, id: Long): MedicationNoteEntity? =
        noteDao.getById(id, babyId)

    open suspend fun getAllSnapshot(): List<MedicationNoteEntity> =
        noteDao.getAllSnapshot()
}
