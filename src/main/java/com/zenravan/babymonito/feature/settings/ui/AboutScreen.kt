/*
 * Builds the About page as a scrolling, centred column inside a transparent Scaffold. It reads the
 * installed version name once per context, then shows the logo, app name, version, privacy text
 * and an attribution line. Four outlined buttons open external pages through the platform URI
 * handler, and two of them open the same issues address, which is built from the source-code
 * address. Navigation stays with the caller: the back arrow calls onBack and the licenses card
 * calls onLicenses, so the composable keeps no state of its own.
 */
package com.zenravan.babymonito.feature.settings.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.zenravan.babymonito.R
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme

/**
 * The "About" sub-screen: logo, version, privacy note, links (code, translation, bug report,
 * feature request), the licenses card leading to [LicensesScreen] and the WHO attribution.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(
    onBack: () -> Unit,
    onLicenses: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Taken from the composition so each link button can hand its address to whatever the platform
    // uses to open URIs, without this screen building intents itself.
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current
    // No BuildConfig here: the version name comes from the installed package.
    val versionName = remember(context) {
        // Flags 0 asks for no extra package details. versionName is nullable, so orEmpty turns a
        // missing name into an empty string, and the label then ends with just the separating
        // space. Because the lookup is keyed on context, it runs once rather than on every
        // recomposition.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }

    // The Scaffold and top bar are both transparent, so whatever is drawn behind the screen stays
    // visible. In the Column, innerPadding is applied before verticalScroll so the bar's space is
    // not scrolled away, while the 24/16 dp padding after the scroll moves with the content.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = aboutTitleText,
                navigationIcon = { IconButton(onClick = onBack, content = navigateBackIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
        containerColor = Color.Transparent,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_launcher),
                contentDescription = stringResource(R.string.about_logo_a11y),
                modifier = Modifier.size(96.dp),
            )
            Text(
                text = stringResource(R.string.app_name),
                style = MaterialTheme.typography.headlineSmall,
            )
            // The label and version are joined with one space, so a label "L" and version 1.4.2
            // give "L 1.4.2".
            Text(
                text = stringResource(R.string.about_version_label) + " " + versionName,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = stringResource(R.string.about_privacy_inapp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Each button only hands a fixed address to the URI handler, so the page itself opens
            // outside the app.
            OutlinedButton(
                onClick = { uriHandler.openUri(SOURCE_CODE_URL) },
                modifier = Modifier.fillMaxWidth(),
                content = seeCodeContent,
            )
            OutlinedButton(
                onClick = { uriHandler.openUri(POEDITOR_PROJECT_URL) },
                modifier = Modifier.fillMaxWidth(),
                content = translateAppContent,
            )
            // Bug reports and feature requests share ISSUES_URL, so this button and the next one
            // differ only in their label content.
            OutlinedButton(
                onClick = { uriHandler.openUri(ISSUES_URL) },
                modifier = Modifier.fillMaxWidth(),
                content = reportBugContent,
            )
            OutlinedButton(
                onClick = { uriHandler.openUri(ISSUES_URL) },
                modifier = Modifier.fillMaxWidth(),
                content = requestFeatureContent,
            )
            // The card only triggers onLicenses; moving to LicensesScreen is left to the caller's
            // navigation.
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = stringResource(R.string.about_license_card_label),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    TextButton(onClick = onLicenses, content = licensesLabelContent)
                }
            }
            Text(
                text = stringResource(R.string.about_oms_attribution),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun AboutScreenPreview() {
    // Renders the preview content lambda inside the app theme with its default arguments.
    BabyMonitoTheme(content = previewAboutScreen)
}

/** The app's source repository (placeholder, like the POEditor project id). */
private const val SOURCE_CODE_URL = "https://github.com/YOUR_ACCOUNT/YOUR_REPOSITORY"

/** Bug reports and feature requests go to the repository's issues. */
private const val ISSUES_URL = "$SOURCE_CODE_URL/issues"
