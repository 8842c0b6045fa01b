/*
 * Builds the app-language settings screen in Compose, with a radio list of language options and a
 * button that opens an external translation project page. LanguageScreen owns the selected option
 * as remembered state, seeded from the application locales that AppCompatDelegate reports. It
 * passes that value and a select callback down to LanguagePicker, which is stateless and only
 * reports which row was clicked. On a change, the callback updates the state and then applies the
 * new locale list through AppCompatDelegate, so the app-wide locale and the highlighted row move
 * together.
 */
package com.zenravan.babymonito.feature.settings.ui

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import com.zenravan.babymonito.R
import com.zenravan.babymonito.ui.components.DayNightPreviews
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.ThemeMode
import java.util.Locale

/**
 * The "Language" sub-screen.
 * Hosts the [LanguagePicker] and an invitation to help translate the app.
 *
 * @param onNavigateBack Invoked when the user taps the up arrow in the top bar.
 * @param modifier Optional modifier applied to the [Scaffold].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LanguageScreen(
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The URI handler is read here during composition because the button's onClick lambda is not
    // composable and cannot read composition locals itself.
    val openUri = LocalUriHandler.current
    // Resolved here rather than inside the semantics block, because that block is not a composable
    // scope and cannot call stringResource.
    val poEditorButtonContentDescription = stringResource(R.string.language_help_translate_a11y)
    // Initialize the selection from the locales currently applied to the app.
    var selected by remember { mutableStateOf(AppLanguage.fromLanguageTags(AppCompatDelegate.getApplicationLocales().toLanguageTags())) }

    // Remembered without keys so the picker always gets the same lambda instance. It still sees
    // the latest choice because reading the delegated `selected` goes through the underlying
    // MutableState. The equality guard means re-tapping the current option changes nothing and
    // never calls setApplicationLocales, which can recreate the activity when the locales change.
    val onSelect = remember { { language: AppLanguage -> if (language != selected) { selected = language; AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language.tag)) } } }

    // innerPadding is applied before verticalScroll so content stays clear of the top bar. The
    // second padding comes after the scroll and therefore scrolls with the content.
    Scaffold(
        modifier = modifier,
        topBar = { TopAppBar(title = { Text(stringResource(R.string.language_title)) }, navigationIcon = { IconButton(onClick = onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.settings_navigate_back_cd)) } }) },
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Themed icon header.
            Icon(imageVector = Icons.Outlined.Translate, contentDescription = null, modifier = Modifier.size(64.dp), tint = MaterialTheme.colorScheme.primary)
            // The picker reads `selected` from this screen and writes back only through onSelect,
            // so this screen's state is the single source of truth.
            LanguagePicker(selected = selected, onSelect = onSelect)
            // Combined with the column's 16dp spacing, this spacer widens the gap to 16 + 8 + 16 =
            // 40dp.
            Spacer(modifier = Modifier.height(8.dp))
            // Centered to match the column's horizontal alignment of the header icon and the
            // button.
            Text(text = stringResource(R.string.language_intro), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium    )
            // Same 40dp gap before the button as before the intro text.
            Spacer(modifier = Modifier.height(8.dp))
            // Button opening the POEditor project that translators can join.
            Button(onClick = { openUri.openUri(POEDITOR_PROJECT_URL) }, modifier = Modifier.fillMaxWidth().heightIn(min = 88.dp).semantics { contentDescription = poEditorButtonContentDescription }, shape = RoundedCornerShape(28.dp), contentPadding = PaddingValues(horizontal = 24.dp, vertical = 24.dp)) { Text(text = stringResource(R.string.language_help_translate), style = MaterialTheme.typography.titleMedium) }
        }
    }
}

/**
 * The app-language selection list: a heading and one labeled [RadioButton] row per
 * [AppLanguage] option.
 *
 * The whole row is selectable via [selectable] with [Role.RadioButton]; the
 * [RadioButton] itself has no click handler. The visible [Text] is the label.
 *
 * @param selected The currently selected [AppLanguage].
 * @param onSelect Invoked with the [AppLanguage] of the row that was clicked.
 * @param modifier Optional modifier applied to the outer column.
 */
@Composable
fun LanguagePicker(
    selected: AppLanguage,
    onSelect: (AppLanguage) -> Unit,
    modifier: Modifier = Modifier,
) {
    // fillMaxWidth lets each option row stretch edge to edge, so the whole width is tappable.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The heading semantics let screen readers navigate straight to this label.
        Text(
            text = stringResource(R.string.language_app_language_label),
            modifier = Modifier
                .padding(bottom = 4.dp)
                .semantics { heading() },
            style = MaterialTheme.typography.titleMedium,
        )
        // selectableGroup marks the rows as one radio group for accessibility, so only one is
        // reported as selected at a time.
        Column(modifier = Modifier.selectableGroup(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Rows follow the declaration order of AppLanguage entries.
            AppLanguage.entries.forEach { language ->
                val optionLabel = when (language) {
                    // This when is an expression with no else branch, so a new AppLanguage entry
                    // will fail to compile until it gets a label here.
                    AppLanguage.SYSTEM ->
                        stringResource(R.string.language_option_system)

                    // English option label.
                    AppLanguage.ENGLISH ->
                        stringResource(R.string.language_option_english)

                    // French option label.
                    AppLanguage.FRENCH ->
                        stringResource(R.string.language_option_french)
                }
                // The 48dp minimum height gives each row a full touch target. The test tag uses
                // Locale.ROOT so lowercasing does not depend on the device locale. For example,
                // FRENCH yields "language_option_french".
                Row(
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).selectable(
                            selected = (language == selected), onClick = { onSelect(language) }, role = Role.RadioButton).testTag("language_option_${language.name.lowercase(Locale.ROOT)}"),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Clicks are handled by the selectable row.
                    RadioButton(
                        selected = (language == selected),
                        onClick = null,
                    )
                    // The start padding separates the label from the radio indicator.
                    Text(
                        text = optionLabel,
                        modifier = Modifier.padding(start = 16.dp),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
        }
    }
}

/**
 * Preview only. Navigation is a no-op here.
 */
@DayNightPreviews
@Composable
private fun LanguageScreenPreview() {
    // Wraps the screen in the app theme with the mode fixed to light.
    BabyMonitoTheme(themeMode = ThemeMode.LIGHT) { LanguageScreen(onNavigateBack = {}) }
}

/** The POEditor project that translators can join. */
internal const val POEDITOR_PROJECT_URL = "https://poeditor.com/join/project/YOUR_PROJECT_ID"
