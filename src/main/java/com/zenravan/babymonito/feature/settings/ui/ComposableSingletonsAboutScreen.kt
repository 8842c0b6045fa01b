/*
 * Holds the About screen's reusable composable lambdas as top-level values, so each is created
 * once rather than rebuilt on every recomposition. The title and back icon take no receiver. The
 * icon-and-label contents need a RowScope. Every visible string comes from string resources, so
 * the text follows the device locale.
 */
package com.zenravan.babymonito.feature.settings.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.zenravan.babymonito.R

internal val aboutTitleText: @Composable () -> Unit = {
  Text(text = stringResource(R.string.about_title))
}

/**
 * The icon carries a resource-based content description so screen readers announce the back
 * action. The row icons below pass null because their adjacent Text already labels them.
 */
internal val navigateBackIcon: @Composable () -> Unit = {
  Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = stringResource(R.string.settings_navigate_back_cd))
}

/**
 * The RowScope receiver means these lambdas can only run inside a Row-like content slot. The 8 dp
 * end padding separates each icon from its label.
 */
internal val seeCodeContent: @Composable RowScope.() -> Unit = {
  Icon(
      imageVector = Icons.Filled.Code,
      contentDescription = null,
      modifier = Modifier.padding(end = 8.dp))
  Text(text = stringResource(R.string.about_see_code))
}

internal val translateAppContent: @Composable RowScope.() -> Unit = {
  Icon(
      imageVector = Icons.Outlined.Translate,
      contentDescription = null,
      modifier = Modifier.padding(end = 8.dp))
  Text(text = stringResource(R.string.about_translate_app))
}

internal val reportBugContent: @Composable RowScope.() -> Unit = {
  Icon(
      imageVector = Icons.Filled.BugReport,
      contentDescription = null,
      modifier = Modifier.padding(end = 8.dp))
  Text(text = stringResource(R.string.about_report_bug))
}

internal val requestFeatureContent: @Composable RowScope.() -> Unit = {
  Icon(
      imageVector = Icons.Outlined.Lightbulb,
      contentDescription = null,
      modifier = Modifier.padding(end = 8.dp))
  Text(text = stringResource(R.string.about_request_feature))
}

/**
 * Unlike the other row contents, this one is text only, with no leading icon.
 */
internal val licensesLabelContent: @Composable RowScope.() -> Unit = {
  Text(text = stringResource(R.string.about_licenses_label))
}

/**
 * Empty callbacks let AboutScreen render in a preview without any navigation wiring.
 */
internal val previewAboutScreen: @Composable () -> Unit = {
  AboutScreen(
      onBack = {},
      onLicenses = {})
}
