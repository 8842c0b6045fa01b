/*
 * A ContentProvider registered under "test.documents" that maps each Uri's last path segment to a
 * file in dir. uriFor registers stream suppliers with Robolectric's shadow resolver, so opening
 * the Uri reads or writes that file. query answers the display name, and call handles the
 * DocumentsContract rename and delete methods. install must run first: it creates the provider,
 * attaches its context and sets dir, which uriFor and file both need.
 */
package com.zenravan.babymonito.datatransfer

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Stands in for the host's document provider behind the SAF pickers: files in [dir], named by the
 * Uri's last segment; answers the display-name query, open, rename and delete.
 */
class TestDocumentsHost : ContentProvider() {
    /**
     * Set by install right after creation; file() throws if used before that.
     */
    lateinit var dir: File

    /** The Uri the picker hands back for [name]; its streams read and write the file. */
    fun uriFor(name: String): Uri = Uri.parse("content://$AUTHORITY/$name").also { uri ->
        val resolver = shadowOf(context!!.contentResolver)
        // Suppliers are registered for each Uri handed out. FileOutputStream truncates the file
        // when opened.
        resolver.registerOutputStreamSupplier(uri) { FileOutputStream(file(uri)) }
        resolver.registerInputStreamSupplier(uri) { FileInputStream(file(uri)) }
    }
    /**
     * Only the last segment is used, so names sharing a last segment share a file.
     */
    fun file(uri: Uri) = File(dir, uri.lastPathSegment!!)

    override fun onCreate() = true
    override fun getType(uri: Uri) = "application/octet-stream"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    /**
     * Returns 1 only when the file was actually removed.
     */
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = if (file(uri).delete()) 1 else 0

    /**
     * Always returns one DISPLAY_NAME row, whatever projection is asked for. The display name is
     * the file name.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // DocumentsContract's rename and delete calls pass the document's Uri under EXTRA_URI.
        val uri: Uri = extras!!.getParcelable(DocumentsContract.EXTRA_URI)!!
        return when (method) {
            METHOD_RENAME -> {
                // The new name goes through uriFor, so the renamed document's Uri also gets
                // working streams.
                val target = uriFor(extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME)!!)
                file(uri).renameTo(file(target))
                // The caller reads the renamed document's Uri back from EXTRA_URI.
                Bundle().apply { putParcelable(DocumentsContract.EXTRA_URI, target) }
            }
            METHOD_DELETE -> Bundle().also { file(uri).delete() }
            else -> null
        }
    }

    companion object {
        const val AUTHORITY = "test.documents"
        private const val METHOD_RENAME = "android:renameDocument"
        private const val METHOD_DELETE = "android:deleteDocument"

        /**
         * setupContentProvider creates the provider and registers it under AUTHORITY; dir is
         * assigned before anything can ask for a Uri.
         */
        fun install(dir: File): TestDocumentsHost =
            Robolectric.setupContentProvider(TestDocumentsHost::class.java, AUTHORITY).also { it.dir = dir }
    }
}
