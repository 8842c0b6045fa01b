package com.zenravan.babymonito.feature.weight.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import com.zenravan.babymonito.feature.weight.data.toUtcMidnight
import com.zenravan.babymonito.feature.weight.ui.formatWeight
import com.patrykandpatrick.vico.compose.cartesian.CartesianChartHost
import com.patrykandpatrick.vico.compose.cartesian.Scroll
import com.patrykandpatrick.vico.compose.cartesian.Zoom
import com.patrykandpatrick.vico.compose.cartesian.axis.HorizontalAxis
import com.patrykandpatrick.vico.compose.cartesian.axis.VerticalAxis
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberAxisGuidelineComponent
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianLayerRangeProvider
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianValueFormatter
import com.patrykandpatrick.vico.compose.cartesian.layer.CartesianLayer
import com.patrykandpatrick.vico.compose.cartesian.layer.LineCartesianLayer
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberLine
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberLineCartesianLayer
import com.patrykandpatrick.vico.compose.cartesian.marker.rememberDefaultCartesianMarker
import com.patrykandpatrick.vico.compose.cartesian.rememberCartesianChart
import com.patrykandpatrick.vico.compose.cartesian.rememberVicoScrollState
import com.patrykandpatrick.vico.compose.cartesian.rememberVicoZoomState
import com.patrykandpatrick.vico.compose.common.Fill
import com.patrykandpatrick.vico.compose.common.component.rememberShapeComponent
import com.patrykandpatrick.vico.compose.common.component.rememberTextComponent
import com.patrykandpatrick.vico.compose.common.data.ExtraStore

import java.time.ZoneId

import kotlin.math.roundToInt

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Gráfico principal de seguimiento de peso del bebé.
 *
 * ## Diseño de capas (orden de dibujo, bottom → top):
 *
 * 1. **Bandas WHO** (detrás de todo): 5 líneas de color semitransparente
 *    dibujan las referencias OMS de percentiles P3/P15/P50/P85/P97.
 *    Sin relleno de área entre líneas, solo "líneas de referencia".
 *
 * 2. **Curva del bebé** (encima de las bandas): línea gruesa con puntos
 *    circulares en cada [WeightEntity.weightGrams].
 *
 * 3. **Marker táctil**: al tocar un punto muestra una burbuja con la fecha
 *    y el peso del bebé. Las entradas de OMS se excluyen del marker.
 *
 * ## Escala de ejes:
 *
 * - Eje X: días desde el nacimiento, calculados en medianoche UTC.
 * - Eje X etiquetas:
 *    - **Días** (≤13 mediciones): número de días desde el nacimiento.
 *    - **Semanas** (>13 mediciones): días divididos por 7.
 * - Eje X tope: días desde el nacimiento hasta hoy más 14 días de margen.
 * - Viewport inicial: `Zoom.Content` (todas las mediciones visibles).
 * - Eje Y: rango dinámico con 15 % de margen (mínimo 300 g) sobre el peso mínimo/máximo real.
 *
 * ## Reset de zoom:
 *
 * - Doble tap en el chart → zoom + scroll reset al viewport completo.
 * - `CustomAccessibilityAction` añadida al nodo del chart con la etiqueta de
 *   acción accesible; los usuarios de TalkBack pueden activarla sin gesto.
 * - El modifier combina `semantics` + `pointerInput` sobre el `Box` que
 *   contiene el host.
 *
 * @param measurements Mediciones del bebé.
 * @param baby         Perfil del bebé para calcular edad en días desde el nacimiento.
 * @param chartProducer Productor de datos del gráfico.
 */
@Composable
fun WeightChart(
    measurements: List<WeightEntity>,
    baby: BabyEntity,
    chartProducer: CartesianChartModelProducer,
    modifier: Modifier = Modifier,
) {
    val locale = rememberContentLocale()

    // Calculate birth date in UTC midnight (milliseconds)
    val birthMidnight = remember(baby.birthdateMs) {
        // Truncating to UTC midnight makes day and week counts whole numbers from the start of the
        // birth day.
        toUtcMidnight(baby.birthdateMs)
    }

    // ── Descripción accesible del gráfico ────────────────────────────────────
    // Incluye el número de mediciones, el último peso registrado y las semanas
    // desde el nacimiento. TalkBack lee esto en lugar de enumerar series individuales.
    val chartDescription = if (measurements.isEmpty()) {
        stringResource(R.string.weight_chart_cd_empty)
    } else {
        // Safe only because the empty case is handled above; maxBy throws on an empty list.
        val latest = measurements.maxBy { it.measuredAtMs }
        // Long division truncates, so 20 days gives 2 weeks. A measurement before birth gives a
        // negative count, which is clamped to 0.
        val weeksSinceBirth =
            ((latest.measuredAtMs - birthMidnight) / MS_IN_WEEK)
                .toInt()
                .coerceAtLeast(0)
        // Argument order must match the placeholders in weight_chart_cd_summary: count, formatted
        // weight, weeks.
        stringResource(
            R.string.weight_chart_cd_summary,
            measurements.size,
            formatWeight(latest.weightGrams, locale),
            weeksSinceBirth,
        )
    }

    // ── Colores desde MaterialTheme ──────────────────────────────────────────
    val colorScheme = MaterialTheme.colorScheme
    // Each fill is keyed on its theme color, so a theme change rebuilds it. P3 and P97 share the
    // error color, P15 and P85 share the tertiary color.
    val whoFillWarning = remember(colorScheme.error) {
        LineCartesianLayer.LineFill.single(Fill(colorScheme.error.copy(alpha = 0.75f)))
    }
    val whoFillInfo = remember(colorScheme.tertiary) {
        LineCartesianLayer.LineFill.single(Fill(colorScheme.tertiary.copy(alpha = 0.7f)))
    }
    val whoFillMedian = remember(colorScheme.onSurface) {
        LineCartesianLayer.LineFill.single(Fill(colorScheme.onSurface.copy(alpha = 0.9f)))
    }
    val babyFill = remember(colorScheme.primary) {
        LineCartesianLayer.LineFill.single(Fill(colorScheme.primary))
    }

    // ── Definición de las 5 curvas OMS ───────────────────────────────────────
    // Solo línea: sin relleno de área ni puntos.
    val omsFillByKind = mapOf(
        WhoPercentileKind.P3 to whoFillWarning,
        WhoPercentileKind.P15 to whoFillInfo,
        WhoPercentileKind.P50 to whoFillMedian,
        WhoPercentileKind.P85 to whoFillInfo,
        WhoPercentileKind.P97 to whoFillWarning,
    )
    // P15 and P85 are dashed to set them apart from the solid outer percentiles. P50 is solid and
    // slightly thicker.
    val omsStrokeByKind = mapOf(
        WhoPercentileKind.P3 to LineCartesianLayer.LineStroke.Continuous(
            thickness = 1.5f.dp,
        ),
        WhoPercentileKind.P15 to LineCartesianLayer.LineStroke.Dashed(
            thickness = 1.5f.dp,
            dashLength = 6f.dp,
            gapLength = 4f.dp,
        ),
        WhoPercentileKind.P50 to LineCartesianLayer.LineStroke.Continuous(
            thickness = 2f.dp,
        ),
        WhoPercentileKind.P85 to LineCartesianLayer.LineStroke.Dashed(
            thickness = 1.5f.dp,
            dashLength = 6f.dp,
            gapLength = 4f.dp,
        ),
        WhoPercentileKind.P97 to LineCartesianLayer.LineStroke.Continuous(
            thickness = 1.5f.dp,
        ),
    )

    // Una llamada a `rememberLine` por serie.
    val lineP3 = LineCartesianLayer.rememberLine(
        fill = omsFillByKind.getValue(WhoPercentileKind.P3),
        stroke = omsStrokeByKind.getValue(WhoPercentileKind.P3),
    )
    val lineP15 = LineCartesianLayer.rememberLine(
        fill = omsFillByKind.getValue(WhoPercentileKind.P15),
        stroke = omsStrokeByKind.getValue(WhoPercentileKind.P15),
    )
    val lineP50 = LineCartesianLayer.rememberLine(
        fill = omsFillByKind.getValue(WhoPercentileKind.P50),
        stroke = omsStrokeByKind.getValue(WhoPercentileKind.P50),
    )
    val lineP85 = LineCartesianLayer.rememberLine(
        fill = omsFillByKind.getValue(WhoPercentileKind.P85),
        stroke = omsStrokeByKind.getValue(WhoPercentileKind.P85),
    )
    val lineP97 = LineCartesianLayer.rememberLine(
        fill = omsFillByKind.getValue(WhoPercentileKind.P97),
        stroke = omsStrokeByKind.getValue(WhoPercentileKind.P97),
    )

    // ── Curva del bebé ───────────────────────────────────────────────────────
    // PointProvider con un punto circular de 8dp en cada medición.
    val pointComponent =
        rememberShapeComponent(
            Fill(colorScheme.primary),
            CircleShape
        )
    // Rebuilt only when the shape component changes, so every measurement shares one 8 dp circle
    // definition.
    val babyPointProvider = remember(pointComponent) {
        LineCartesianLayer.PointProvider.single(
            LineCartesianLayer.Point(
                component = pointComponent,
                size = 8f.dp,
            )
        )
    }
    val babyLine = LineCartesianLayer.rememberLine(
        fill = babyFill,
        stroke = LineCartesianLayer.LineStroke.Continuous(thickness = 2.5f.dp),
        pointProvider = babyPointProvider,
    )

    // ── Formateador del eje Y (gramos → texto de peso) ──────────────────────
    val yValueFormatter = remember(locale) {
        // toInt truncates any fractional grams before formatting.
        CartesianValueFormatter { _, value, _ ->
            formatWeight(value.toInt(), locale)
        }
    }

    // ── Formateador del eje X (días desde el nacimiento → días o semanas) ──────
    // Regla de formato:
    // - si la cantidad de mediciones es <= MAX_POINTS_DAYS => formato de días desde el nacimiento
    // - de lo contrario => formato de semanas
    val usePureDays = measurements.size <= MAX_POINTS_DAYS
    val xValueFormatter = run {
        // stringResource is a composable call, so it cannot run inside remember. The resolved
        // strings are used as keys instead, so a language change rebuilds the formatter.
        val daysFmt = stringResource(R.string.weight_chart_axis_days_format)
        val weeksFmt = stringResource(R.string.weight_chart_axis_weeks_format)
        remember(usePureDays, daysFmt, weeksFmt, locale) {
            CartesianValueFormatter { _, value, _ ->
                val days = value.roundToInt()
                if (usePureDays) {
                    String.format(locale, daysFmt, days)
                } else {
                    // Integer division: day 20 is labelled week 2. Negative days would give
                    // negative weeks, which are clamped to 0.
                    val weeks = (days / 7).coerceAtLeast(0)
                    String.format(locale, weeksFmt, weeks)
                }
            }
        }
    }

    // Eje X máximo: días desde el nacimiento hasta hoy + 14 días de margen.
    val maxXDays = remember(baby.birthdateMs) {
        val todayMidnight = toUtcMidnight(System.currentTimeMillis())
        // Both ends are UTC midnights, so the Long division gives a whole day count. A birthdate
        // in the future is clamped to 0 days.
        val daysSinceBirth = ((todayMidnight - birthMidnight) / MS_IN_DAY)
            .toDouble()
            .coerceAtLeast(0.0)
        daysSinceBirth + 14.0
    }

    // Cálculo de rango dinámico del eje Y: 15 % de margen (mínimo 300 g) sobre el mínimo/máximo real.
    val yRange = remember(measurements) {
        // Worked example: weights 3000–4000 g give 15 % of 1000 = 150, raised to the 300 g
        // minimum, so the range is 2700..4300. Weights 3000–7000 g give padding 600 and a range of
        // 2400..7600.
        if (measurements.isEmpty()) {
            // With no measurements there is no min or max, so a fixed 2000–5000 g window is used.
            2000.0 to 5000.0 // rango cómodo cuando no hay datos todavía
        } else {
            val min = measurements.minOf { it.weightGrams }.toDouble()
            val max = measurements.maxOf { it.weightGrams }.toDouble()
            val padding = ((max - min) * 0.15).coerceAtLeast(300.0)
            (min - padding).coerceAtLeast(0.0) to (max + padding)
        }
    }

    // ── Rango de ejes ─────────────────────────────────────────────────────────
    // `CartesianLayerRangeProvider` fija `getMinX` en 0, `getMaxX` en el tope con margen,
    // y `getMinY`/`getMaxY` en el rango dinámico calculado a partir de las mediciones.
    val rangeProvider = remember(maxXDays, yRange) {
        object : CartesianLayerRangeProvider {
            /**
             * The X axis always starts at 0, birth, whatever the data's own minimum is.
             */
            override fun getMinX(
                minX: Double,
                maxX: Double,
                extraStore: ExtraStore,
            ): Double = 0.0

            /**
             * The data's own maxX is ignored; the axis ends at the precomputed maxXDays.
             */
            override fun getMaxX(
                minX: Double,
                maxX: Double,
                extraStore: ExtraStore,
            ): Double = maxXDays

            /**
             * The Y bounds come from yRange, so reference curves outside that window are cut off,
             * not widened into view.
             */
            override fun getMinY(
                minY: Double,
                maxY: Double,
                extraStore: ExtraStore,
            ): Double = yRange.first

            override fun getMaxY(
                minY: Double,
                maxY: Double,
                extraStore: ExtraStore,
            ): Double = yRange.second
        }
    }

    // ── Zoom + scroll ─────────────────────────────────────────────────────────
    // `rememberVicoScrollState()` retiene la posición del scroll entre recomposiciones.
    // Zoom inicial y mínimo en `Zoom.Content` (todas las mediciones visibles);
    // zoom máximo en `Zoom.x(1.0)`.
    val scrollState = rememberVicoScrollState()
    // Remembered so the same Zoom instance is passed on every recomposition.
    val maxZoom = remember { Zoom.x(1.0) }
    // The minimum zoom equals the initial zoom, Content, so the chart can never be zoomed out
    // beyond showing all content.
    val zoomState = rememberVicoZoomState(
        initialZoom = Zoom.Content,
        minZoom = Zoom.Content,
        maxZoom = maxZoom,
    )

    // ── Patrón de fecha corta para el marker ──────────────────────────────────
    val shortDatePattern = stringResource(R.string.pattern_date_short)

    // ── Marker táctil ─────────────────────────────────────────────────────────
    // Ignoramos las etiquetas de las series de la OMS para que su valor nunca se dibuje,
    // y devolvemos la etiqueta formateada con la fecha y el peso del bebé.
    val markerTextStyle = TextStyle(
        color = colorScheme.onSurface,
        fontSize = 12.sp,
    )
    // babyFormatter es DefaultCartesianMarker.ValueFormatter (diferente nivel a CartesianValueFormatter),
    // por eso se crea con un remember propio y no usa yValueFormatter/xValueFormatter.
    val babyMarkerValueFormatter = remember(
        birthMidnight,
        colorScheme.primary,
        shortDatePattern,
        locale
    ) {
        // Keyed on birth midnight, color, date pattern and locale, so the marker text updates when
        // any of them changes.
        BabyOnlyValueFormatter(
            babyColor = colorScheme.primary,
            birthdateMidnight = birthMidnight,
            datePattern = shortDatePattern,
            locale = locale,
        )
    }

    val baseMarker = rememberDefaultCartesianMarker(
        label = rememberTextComponent(markerTextStyle),
        valueFormatter = babyMarkerValueFormatter,
    )
    // Aplicamos el decorador. Uso remember para que Compose sepa cuándo debe recrearlo (ej, cambio de tema).
    val babyOnlyMarker = remember(baseMarker, colorScheme.primary) {
        // The wrapper is rebuilt whenever the underlying marker or the primary color changes.
        BabyOnlyMarker(delegate = baseMarker, babyColor = colorScheme.primary)
    }

    // ── Componentes de ejes ───────────────────────────────────────────────────
    val axisLabelComponent = rememberTextComponent(
        TextStyle(
            color = colorScheme.onSurface,
            fontSize = 11.sp,
        )
    )
    // Componentes de línea guía finos (1dp) y semitransparentes, uno por eje.
    val guidelineFill = remember(colorScheme.onSurface) {
        Fill(colorScheme.onSurface.copy(alpha = 0.2f))
    }
    val yGuidelineComponent = rememberAxisGuidelineComponent(
        fill = guidelineFill,
        thickness = 1.dp,
        shape = RectangleShape,
    )
    val xGuidelineComponent = rememberAxisGuidelineComponent(
        fill = guidelineFill,
        thickness = 1.dp,
        shape = RectangleShape,
    )
    // ItemPlacers estables — no se recrean entre frames
    val yItemPlacer = remember { VerticalAxis.ItemPlacer.step({ 250.0 }) }

    // Colocador de etiquetas del eje X con paso base de 15 días.
    val dayItemPlacer = remember { AdaptiveDayItemPlacer(daysVisibleThreshold = 15.0) }

    // ── Capas: 5 bandas OMS + 1 curva del bebé ───────────────────────────────
    // El orden en `LineProvider.series()` determina el z-order:
    // primera serie = más al fondo, última = más al frente.
    // Por eso las bandas (índices 0–4) van detrás de la curva del bebé (índice 5).
    val omsLineByKind = mapOf(
        WhoPercentileKind.P3 to lineP3,
        WhoPercentileKind.P15 to lineP15,
        WhoPercentileKind.P50 to lineP50,
        WhoPercentileKind.P85 to lineP85,
        WhoPercentileKind.P97 to lineP97,
    )
    // The series follow OMS_SERIES_ORDER. getValue throws NoSuchElementException if a kind in that
    // order has no line in the map above.
    val omsSeries = OMS_SERIES_ORDER.map { omsLineByKind.getValue(it) }

    // The baby line is appended after the five reference lines, so it is drawn on top of them.
    val layers = arrayOf<CartesianLayer<*>>(
        rememberLineCartesianLayer(
            lineProvider = LineCartesianLayer.LineProvider.series(
                *(omsSeries + babyLine).toTypedArray(),
            ),
            rangeProvider = rangeProvider,
        ),
    )

    // ── Modelo del chart ─────────────────────────────────────────────────────
    val chart = rememberCartesianChart(
        layers = *layers,
        startAxis = VerticalAxis.rememberStart(
            label = axisLabelComponent,
            valueFormatter = yValueFormatter,
            guideline = yGuidelineComponent,
            itemPlacer = yItemPlacer,
        ),
        bottomAxis = HorizontalAxis.rememberBottom(
            label = axisLabelComponent,
            valueFormatter = xValueFormatter,
            guideline = xGuidelineComponent,
            itemPlacer = dayItemPlacer,
        ),
        marker = babyOnlyMarker,
    )

    // ── Reset de zoom con doble tap o con la acción accesible ────────────────
    // `rememberCoroutineScope` da un scope que sobrevive a recomposiciones pero se
    // cancela cuando el composable sale del árbol.
    val scope = rememberCoroutineScope()
    val zoomResetAction = stringResource(R.string.weight_chart_reset_zoom_a11y)
    // A one-slot array keeps the current reset Job across recompositions without being state, so
    // replacing it never triggers a recomposition.
    val resetJob = remember { arrayOfNulls<Job>(1) }

    // Cancela un reset en curso antes de lanzar el siguiente.
    val onTapReset: () -> Unit = remember(zoomState, scrollState, scope) {
        {
            // Cancelling the previous job stops a zoom or scroll from an earlier double tap or
            // accessibility action from running alongside the new one.
            resetJob[0]?.cancel()
            resetJob[0] = scope.launch {
                // Zoom is reset first, then scroll returns to the start, so the full-content
                // viewport ends up anchored at day 0.
                zoomState.zoom(Zoom.Content)
                scrollState.scroll(Scroll.Absolute.Start)
            }
        }
    }

    // `semantics` aporta la descripción y la acción accesible de reset;
    // `pointerInput` detecta el doble tap.
    val chartModifier = modifier
        .semantics(mergeDescendants = true) {
            // mergeDescendants makes TalkBack read this single description rather than the chart's
            // inner nodes.
            contentDescription = chartDescription
            customActions = listOf(
                CustomAccessibilityAction(zoomResetAction) {
                    onTapReset()
                    // Returning true reports the custom action as handled.
                    true
                }
            )
        }
        .pointerInput(zoomState, scrollState, scope) {
            // The keys restart the tap detector when the zoom state, scroll state or scope
            // instance changes.
            detectTapGestures(onDoubleTap = { onTapReset() })
        }

    // The semantics and double-tap handling sit on this Box, not on the chart host itself.
    Box(modifier = chartModifier, contentAlignment = Alignment.TopStart) {
        CartesianChartHost(
            chart = chart,
            modelProducer = chartProducer,
            modifier = Modifier.fillMaxSize(),
            scrollState = scrollState,
            zoomState = zoomState,
        )
    }
}

/**
 * 604,800,000 ms. The L suffixes keep the whole product in Long arithmetic.
 */
private const val MS_IN_WEEK = 7L * 24 * 60 * 60 * 1_000L

private const val MAX_POINTS_DAYS = 13

/**
 * 86,400,000 ms. The trailing 1_000L makes the result a Long, so day math on epoch milliseconds
 * does not overflow Int.
 */
private const val MS_IN_DAY = 24 * 60 * 60 * 1_000L

private val UTC: ZoneId = ZoneId.of("UTC")
