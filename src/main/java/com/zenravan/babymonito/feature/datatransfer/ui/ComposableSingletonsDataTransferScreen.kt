/*
 * Holds fixed composable lambdas for the data transfer screen: the top-bar title, the
 * back-navigation icon, and the content of the export and import buttons. Because each lambda is
 * stored as a property of an object, callers always pass the same instance.
 */
package com.zenravan.babymonito.feature.datatransfer.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.FileUpload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.zenravan.babymonito.R

/** Static composable content for the data transfer screen's top bar and action buttons. */
object ComposableSingletonsDataTransferScreen {

    internal val titleText: @Composable () -> Unit = {
        Text(stringResource(R.string.data_transfer_title))
    }

    internal val navigateBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.settings_navigate_back_cd))
    }

    /**
     * RowScope receiver matches the content slot of a Material 3 button; the icon gets a null
     * description because the label text next to it names the action, and the 8 dp spacer
     * separates the two.
     */
    internal val exportButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.FileUpload, null)
        Spacer(Modifier.size(8.dp))
        Text(stringResource(R.string.data_transfer_export_button))
    }

    /**
     * Same layout as the export content, with the download icon and the import label.
     */
    internal val importButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.FileDownload, null)
        Spacer(Modifier.size(8.dp))
        Text(stringResource(R.string.data_transfer_import_button))
    }
}
