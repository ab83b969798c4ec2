/*
 * Draws a stylised city map on a Compose Canvas, then layers controls over it. The map has a pan
 * and zoom viewport, fixed roads and areas, landmark dots, the driver marker and, when a trip is
 * active or previewed, a route polyline for the current leg. On top sit control buttons, a stats
 * bar and a landmark details card. Every position arrives in 0–100 units and is scaled to the
 * canvas size at draw time. Zoom, pan, layer toggles, the selected landmark and the last canvas
 * size live in remembered state: gestures and buttons write them, and both the draw block and the
 * tap hit test read them. The hit test repeats the draw transform by hand, so the two must change
 * together.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.Trip
import com.example.ui.theme.CabbyDarkBackground as cabbyDarkBackground
import com.example.ui.theme.CabbyDarkSurface as cabbyDarkSurface
import com.example.ui.theme.CabbyDarkSurfaceVariant as cabbyDarkSurfaceVariant
import com.example.ui.theme.CabbyYellow as cabbyYellow
import com.example.ui.theme.CabbyYellowLight as cabbyYellowLight
import com.example.ui.theme.MapGridBorder as mapGridBorder
import com.example.ui.theme.MapPark as mapPark
import com.example.ui.theme.MapRoad as mapRoad
import com.example.ui.theme.MapRouteLine as mapRouteLine
import com.example.ui.theme.MapRouteLinePickup as mapRouteLinePickup
import com.example.ui.theme.MapWater as mapWater
import com.example.ui.theme.TextGray as textGray
import com.example.ui.theme.TextWhite as textWhite
import com.example.ui.viewmodel.Coordinate
import com.example.ui.viewmodel.Landmark
import com.example.ui.viewmodel.RideStatus

import kotlin.math.sqrt

/**
 * Driver, landmark and trip coordinates are 0–100 percentages of the canvas. linePhase is used
 * both as the dash offset of the route and as the growth term of the pulsing halos, so the caller
 * animates them by changing it. previewTrip is drawn only while activeTrip is null, and
 * selectedRouteMode picks both the route shape and the stats bar label. Viewport, layer toggles
 * and landmark selection are remembered locally and are lost when this composable leaves the
 * composition.
 */
@Composable
fun NavigationMap(
    driverLocation: Coordinate,
    activeTrip: Trip?,
    rideStatus: RideStatus,
    landmarks: List<Landmark>,
    simSpeed: Int,
    onChangeSpeed: (Int) -> Unit,
    selectedRouteMode: String = "FASTEST",
    isRecalculating: Boolean = false,
    linePhase: Float = 0f,
    previewTrip: Trip? = null,
    modifier: Modifier = Modifier
) {
    // Map interaction states for zoom and pan simulation
    var zoomLevel by remember { mutableStateOf(1.0f) }
    // Screen-pixel offset applied after zooming, so a 10 px drag moves the map 10 px on screen at
    // any zoom level; only the recenter button puts it back to zero.
    var panOffset by remember { mutableStateOf(Offset.Zero) }
    
    // Map satellite and traffic display parameters
    var isMapSatelliteMode by remember { mutableStateOf(false) }
    // In the draw block, satellite mode only swaps the colours of the grid, water, areas and
    // roads. The traffic flag starts on and gates the three coloured overlay lines.
    var isTrafficOverlayActive by remember { mutableStateOf(true) }
    
    // Active selected POI landmarks popup details
    var selectedLandmark by remember { mutableStateOf<Landmark?>(null) }

    // Keep track of Canvas size
    var canvasSize by remember { mutableStateOf(Size.Zero) }

    // The Canvas is the first child, so every later child (buttons, stats bar, details card) is
    // drawn above the map and gets touches first where they overlap it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(cabbyDarkBackground)
            .testTag("navigation_map_container")
    ) {
        // Main Interactive Canvas Map
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Keyed on Unit, so this detector is installed once; it still works with
                    // current values because zoomLevel and panOffset are delegated state read on
                    // every event. The pinch factor multiplies into the zoom, e.g. 2.0 × 1.5 =
                    // 3.0, and the result is clamped to 0.5–3.5, the same bounds the zoom buttons
                    // use.
                    detectTransformGestures { _, pan, gestureZoom, _ ->
                        zoomLevel = (zoomLevel * gestureZoom).coerceIn(0.5f, 3.5f)
                        // Pan is added unscaled, matching the translate that sits outside the
                        // scale in the draw transform.
                        panOffset += pan
                    }
                }
                .pointerInput(landmarks, canvasSize, zoomLevel, panOffset) {
                    // These keys restart the detector whenever landmarks, canvas size, zoom or pan
                    // change, so the tap closure always uses current values. A tap selects the
                    // nearest landmark within 36 screen pixels, or clears the selection when none
                    // is that close.
                    detectTapGestures { offset ->
                        val w = canvasSize.width
                        val h = canvasSize.height
                        // canvasSize is only known after the first draw; a tap before then leaves
                        // the selection as it was.
                        if (w > 0 && h > 0) {
                            var closestLandmark: Landmark? = null
                            var minDistance = Float.MAX_VALUE

                            // Linear scan over every landmark. Because the comparison below is
                            // strict, the earlier landmark wins when two are at exactly the same
                            // distance.
                            landmarks.forEach { lm ->
                                val baseX = (lm.x / 100f) * w
                                // Landmark x and y are percentages, e.g. x = 25 on an 800 px wide
                                // canvas gives 200 px.
                                val baseY = (lm.y / 100f) * h
                                
                                // Apply current viewport Pan and Zoom
                                val centerX = w / 2f
                                // Zoom pivots on the canvas centre, the same pivot passed to
                                // scale() in the draw transform.
                                val centerY = h / 2f
                                
                                // Mirrors the draw transform: scale about the centre, then add the
                                // pan. Example with w = 1000, h = 800, landmark (50, 25), zoom 2
                                // and pan (10, −20): base is (500, 200). pointX = 0·2 + 500 + 10 =
                                // 510 and pointY = (200 − 400)·2 + 400 − 20 = −20, just above the
                                // visible area.
                                val pointX = ((baseX - centerX) * zoomLevel) + centerX + panOffset.x
                                val pointY = ((baseY - centerY) * zoomLevel) + centerY + panOffset.y
                                
                                val distance = sqrt(
                                    (offset.x - pointX) * (offset.x - pointX) +
                                    (offset.y - pointY) * (offset.y - pointY)
                                )
                                // The 36 px limit is in screen space and does not scale with zoom,
                                // while the drawn 6 px dot does. At zoom 3.5 the dot covers 21 px
                                // on screen but the tappable radius is still 36 px.
                                if (distance < 36f && distance < minDistance) {
                                    minDistance = distance
                                    closestLandmark = lm
                                }
                            }
                            // Assigning null when nothing is close means a tap on empty map also
                            // closes an open details card.
                            selectedLandmark = closestLandmark
                        }
                    }
                }
                .testTag("navigation_map_canvas")
        ) {
            // Stores the draw size in state so the tap handler, which has no DrawScope, can turn
            // landmark percentages into pixels.
            canvasSize = size
            // w and h are unscaled map pixels. Pan and zoom are applied by withTransform below,
            // never to these numbers.
            val w = size.width
            val h = size.height

            // Draw inside a context applying the zoom & pan transformation
            withTransform({
                // Together these place a map point p on screen at (p − centre)·zoom + centre +
                // pan. The tap hit test depends on exactly this order; swapping translate and
                // scale would also scale the pan.
                translate(left = panOffset.x, top = panOffset.y)
                scale(zoomLevel, zoomLevel, Offset(w / 2f, h / 2f))
            }) {
                // Draw surrounding Map Grid & blocks
                val blocks = 12
                // The inclusive range draws 13 lines each way, including both edges, so the canvas
                // is split into 12 × 12 cells.
                for (i in 0..blocks) {
                    val x = (i.toFloat() / blocks) * w
                    val y = (i.toFloat() / blocks) * h
                    
                    // Satellite mode uses a translucent fixed colour here; otherwise the theme
                    // grid colour is used.
                    val gridColor = if (isMapSatelliteMode) Color(0xFF152238).copy(alpha = 0.3f) else mapGridBorder
                    drawLine(
                        color = gridColor,
                        start = Offset(x, 0f),
                        end = Offset(x, h),
                        strokeWidth = 1f
                    )
                    drawLine(
                        color = gridColor,
                        start = Offset(0f, y),
                        end = Offset(w, y),
                        strokeWidth = 1f
                    )
                }

                // Draw water feature
                val waterPath = Path().apply {
                    // A single cubic from the top edge near the right to the bottom edge near the
                    // left. It is stroked 44 px wide rather than filled, which makes it a band of
                    // water.
                    moveTo(w * 0.9f, 0f)
                    cubicTo(
                        w * 0.82f, h * 0.35f,
                        w * 0.65f, h * 0.6f,
                        w * 0.15f, h * 1.0f
                    )
                }
                drawPath(
                    path = waterPath,
                    color = if (isMapSatelliteMode) Color(0xFF1B365D) else mapWater,
                    style = Stroke(width = 44f)
                )

                // Draw green park / grass parcel map
                val parkColor = if (isMapSatelliteMode) Color(0xFF1A331E) else mapPark
                // Covers 45%–67% of the width and 10%–32% of the height. Each side is relative to
                // its own axis, so the square becomes a rectangle on a non-square canvas.
                drawRect(
                    color = parkColor,
                    topLeft = Offset(w * 0.45f, h * 0.1f),
                    size = Size(w * 0.22f, h * 0.22f)
                )
                // Outside satellite mode this second area reuses the road colour at half alpha.
                val parkColor2 = if (isMapSatelliteMode) Color(0xFF1F242E) else mapRoad.copy(alpha = 0.5f)
                drawRect(
                    color = parkColor2,
                    topLeft = Offset(w * 0.2f, h * 0.7f),
                    size = Size(w * 0.18f, h * 0.18f)
                )

                // Draw highways and major arteries
                val roadColor = if (isMapSatelliteMode) Color(0xFF30343F) else mapRoad
                // Vertical road at 55% of the width. The FASTEST and gated routes snap to this x
                // through w * 0.55f, and the traffic overlay sits 16 px to its right, so moving it
                // alone leaves those out of line.
                drawLine(
                    color = roadColor,
                    start = Offset(w * 0.55f, 0f),
                    end = Offset(w * 0.55f, h),
                    strokeWidth = 26f
                )
                drawLine(
                    color = roadColor,
                    start = Offset(0f, h * 0.58f),
                    end = Offset(w, h * 0.58f),
                    strokeWidth = 26f
                )
                // Diagonal road from (30%, 30%) to (80%, 80%), narrower than the two main roads.
                drawLine(
                    color = roadColor,
                    start = Offset(w * 0.3f, h * 0.3f),
                    end = Offset(w * 0.8f, h * 0.8f),
                    strokeWidth = 20f
                )

                // Draw Live Traffic Overlay (green / orange / red segments)
                if (isTrafficOverlayActive) {
                    // Main Overlay highlights
                    drawLine(
                        color = Color(0xFF00E676).copy(alpha = 0.6f),
                        start = Offset(w * 0.55f + 16f, 0f),
                        end = Offset(w * 0.55f + 16f, h * 0.4f),
                        strokeWidth = 4f
                    )
                    // The green and orange segments meet at 40% height, the y of the fixed pickup
                    // marker. The red segment runs 16 px below the horizontal road over its left
                    // half. All 16 px offsets are map pixels, so they grow with zoom.
                    drawLine(
                        color = Color(0xFFFF9100).copy(alpha = 0.6f),
                        start = Offset(w * 0.55f + 16f, h * 0.4f),
                        end = Offset(w * 0.55f + 16f, h * 0.58f),
                        strokeWidth = 4f
                    )
                    drawLine(
                        color = Color(0xFFFF5252).copy(alpha = 0.7f),
                        start = Offset(0f, h * 0.58f + 16f),
                        end = Offset(w * 0.5f, h * 0.58f + 16f),
                        strokeWidth = 4f
                    )
                }

                // Draw Map POIs / Landmarks indicators
                landmarks.forEach { lm ->
                    val x = (lm.x / 100f) * w
                    // Same percent-to-pixel scaling as the tap test but without the viewport
                    // maths, because withTransform applies pan and zoom here. Landmarks are drawn
                    // after roads and traffic, so they sit on top.
                    val y = (lm.y / 100f) * h
                    
                    // Types 1 and 3 get fixed colours; every other value, including unknown ones,
                    // falls to the light theme yellow. The details card splits its label the same
                    // three ways.
                    val poiColor = when (lm.type) {
                        1 -> Color(0xFF81C784) // Park (Green)
                        3 -> Color(0xFF4FC3F7) // Transit Co-Op stop
                        else -> cabbyYellowLight // Co-Op location
                    }
                    
                    // The halo radius grows with linePhase, 16 + 2·phase, so phase 4 gives 24; the
                    // solid 6 px dot keeps its size.
                    drawCircle(color = poiColor.copy(alpha = 0.2f), radius = 16f + linePhase * 2f, center = Offset(x, y))
                    drawCircle(color = poiColor, radius = 6f, center = Offset(x, y))
                }

                // Draw Key Pickup POI coordinates
                val pickupCoord = Offset(w * 0.55f, h * 0.4f)
                // The two markers sit at fixed map positions and are drawn with or without a trip.
                // They are separate from the trip's own pickup and dropoff drawn further down, and
                // pickupCoord is reused as the checkpoint waypoint of gated routes.
                val dropoffCoord = Offset(w * 0.35f, h * 0.75f)
                
                // Custom Pickup Marker
                drawCircle(color = Color(0xFF1B5E20), radius = 14f, center = pickupCoord) // Dark green halo
                // Each marker is three concentric circles, drawn largest first so the smaller ones
                // stay visible.
                drawCircle(color = Color(0xFF00E676), radius = 10f, center = pickupCoord) // Green pick-up circle
                drawCircle(color = Color.White, radius = 4f, center = pickupCoord)
                
                // Custom Dropoff Marker
                drawCircle(color = Color(0xFFB71C1C), radius = 14f, center = dropoffCoord)
                drawCircle(color = Color(0xFFEF5350), radius = 10f, center = dropoffCoord)
                drawCircle(color = Color.White, radius = 4f, center = dropoffCoord)

                // An active trip always wins over a preview.
                val shownTrip = if (activeTrip == null) previewTrip else activeTrip
                // Draw Route path lines between markers (if trip active OR preview mode)
                if (shownTrip != null) {
                    // Current driver visual draw position
                    val driverPos = Offset((driverLocation.x / 100f) * w, (driverLocation.y / 100f) * h)
                    
                    // Pickup and Dropoff coordinate blocks from trip records
                    val tripPickup = Offset((shownTrip.pickupLat / 100f) * w, (shownTrip.pickupLng / 100f) * h)
                    // The trip's lat fields feed the x axis and its lng fields the y axis, both
                    // scaled as 0–100 percentages like landmarks.
                    val tripDropoff = Offset((shownTrip.dropoffLat / 100f) * w, (shownTrip.dropoffLng / 100f) * h)
                    
                    // Phase: En-Route (Driver goes to Passenger) vs On-Trip (Driver goes to Destination)
                    val isEnRouteToPickup = (rideStatus == RideStatus.EN_ROUTE || activeTrip == null)
                    
                    // currentTarget holds where the drawn leg starts: the driver while heading to
                    // pickup, the trip pickup afterwards. A preview counts as en route because
                    // activeTrip is null, so a preview always shows the driver-to-pickup leg.
                    val currentTarget = if (isEnRouteToPickup) driverPos else tripPickup
                    // dropoffTarget holds where the leg ends: the trip pickup while en route, the
                    // trip dropoff otherwise. For example, an active trip whose status is not
                    // EN_ROUTE is drawn from pickup to dropoff.
                    val dropoffTarget = if (isEnRouteToPickup) tripPickup else tripDropoff
                    
                    // Colour follows the same phase flag, and the highlight block at the end makes
                    // the same choice.
                    val pathColor = if (isEnRouteToPickup) mapRouteLinePickup else mapRouteLine

                    // Gated checks look at the address of the current leg's target
                    val isGatedRequested =
                        (if (isEnRouteToPickup) shownTrip.pickupAddress else shownTrip.dropoffAddress).lowercase().contains("gated") ||
                        (if (isEnRouteToPickup) shownTrip.pickupAddress else shownTrip.dropoffAddress).lowercase().contains("resident only") ||
                        (if (isEnRouteToPickup) shownTrip.pickupAddress else shownTrip.dropoffAddress).lowercase().contains("oakwood")

                    // The gated check looks case-insensitively at the address of the leg's end for
                    // "gated", "resident only" or "oakwood", and it beats selectedRouteMode. A
                    // gated leg runs start → main road at start.y → fixed pickup marker → end.
                    // FASTEST bends along x = 55%, ZEN along x = 85%, and any other mode string
                    // gets a three-point L through the end's x.
                    val routePoints = if (isGatedRequested) {
                        // GPS Route scheduled to follow outside boundary loops, or straight to security checkpoint!
                        listOf(
                            currentTarget,
                            Offset(w * 0.55f, currentTarget.y), // Main highway artery
                            // Security checkpoint gate details
                            pickupCoord,
                            dropoffTarget
                        )
                    } else if (selectedRouteMode == "FASTEST") {
                        // Direct block path route
                        listOf(
                            currentTarget,
                            Offset(w * 0.55f, currentTarget.y), // Vertical connector
                            Offset(w * 0.55f, dropoffTarget.y), // Primary avenue connector
                            dropoffTarget
                        )
                    } else if (selectedRouteMode == "ZEN") {
                        // Detour route hugging the coastal waterfront / park boundary (SCENIC)
                        listOf(
                            currentTarget,
                            Offset(w * 0.85f, currentTarget.y), // Driving along the outer edge
                            Offset(w * 0.85f, dropoffTarget.y),
                            dropoffTarget
                        )
                    } else {
                        // Green Route (ECO)
                        listOf(
                            currentTarget,
                            Offset(dropoffTarget.x, currentTarget.y), // Orderly side streets
                            dropoffTarget
                        )
                    }

                    // Draw Route path lines (glowing base and dashed core animated)
                    for (i in 0 until routePoints.size - 1) {
                        // One segment per pair of consecutive points, size − 1 in all. Every route
                        // list has three or four points, so two or three segments are drawn.
                        // Example: under FASTEST with w = 1000, start (100, 200) and end (300,
                        // 600) give (100,200) → (550,200) → (550,600) → (300,600).
                        val start = routePoints[i]
                        // Each segment is drawn twice: a 12 px glow at 35% alpha, then a 6 px
                        // dashed core on top. The dashes are 16 px on and 10 px off, offset by
                        // linePhase. Each segment is dashed on its own, so the pattern restarts at
                        // every waypoint.
                        val end = routePoints[i + 1]
                        
                        // Base route glow
                        drawLine(
                            color = pathColor.copy(alpha = 0.35f),
                            start = start,
                            end = end,
                            strokeWidth = 12f
                        )
                        // Dynamic flowing dash line core
                        drawLine(
                            color = pathColor,
                            start = start,
                            end = end,
                            strokeWidth = 6f,
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(16f, 10f), linePhase)
                        )
                    }

                    // Intermediate route dots along paths for polish
                    for (i in 1 until routePoints.size - 1) {
                        // Dots mark only interior waypoints (indices 1 to size − 2), so start and
                        // end get none here. The three-point route gets one dot and the four-point
                        // routes get two.
                        val point = routePoints[i]
                        drawCircle(color = pathColor, radius = 6f, center = point)
                        drawCircle(color = Color.White, radius = 3f, center = point)
                    }
                    
                    // Highlight the active destination nodes
                    if (isEnRouteToPickup) {
                        // While en route the trip pickup gets a pulsing halo of 16 + 3·linePhase,
                        // which grows faster than the landmark halos.
                        drawCircle(color = mapRouteLinePickup.copy(alpha = 0.25f), radius = 16f + linePhase * 3f, center = tripPickup)
                        drawCircle(color = mapRouteLinePickup, radius = 10f, center = tripPickup)
                        drawCircle(color = Color.White, radius = 4f, center = tripPickup)
                    } else {
                        // Once past pickup, the pickup becomes a plain grey dot and the pulsing
                        // highlight moves to the dropoff, with a halo of 18 + 3·linePhase.
                        drawCircle(color = textGray, radius = 8f, center = tripPickup) // passed pickup
                        
                        // Dropoff
                        drawCircle(color = Color(0xFFEF5350).copy(alpha = 0.25f), radius = 18f + linePhase * 3f, center = tripDropoff)
                        drawCircle(color = Color(0xFFE53935), radius = 11f, center = tripDropoff) // red destination block
                        drawCircle(color = Color.White, radius = 5f, center = tripDropoff)
                    }
                }

                // Draw Driver Cap / Marker
                val driverDrawPos = Offset((driverLocation.x / 100f) * w, (driverLocation.y / 100f) * h)
                // The heading is fixed, not taken from movement: 45° with an active trip and −15°
                // otherwise, which includes a preview. The driver is drawn last inside the
                // viewport transform, so it sits above routes and markers.
                val heading = if (activeTrip != null) 45.0 else -15.0 // basic cab camera dynamic heading
                
                // Yellow cabby vehicle glowing halo
                drawCircle(color = cabbyYellow.copy(alpha = 0.25f), radius = 20f + linePhase * 2f, center = driverDrawPos)
                
                // Draw active cab rotating cone/shape
                withTransform({
                    // Rotation pivots on the driver position, so only the cone and dots in this
                    // block turn. The halo drawn above stays outside the rotation.
                    rotate(degrees = heading.toFloat(), pivot = driverDrawPos)
                }) {
                    // The triangle's apex is at the driver and its 44 px wide base is 40 px above
                    // it (negative y). Before rotation the cone opens upward; positive degrees
                    // turn it clockwise.
                    val arrowPath = Path().apply {
                        moveTo(driverDrawPos.x, driverDrawPos.y)
                        lineTo(driverDrawPos.x - 22f, driverDrawPos.y - 40f)
                        lineTo(driverDrawPos.x + 22f, driverDrawPos.y - 40f)
                        close()
                    }
                    // The gradient uses the same rotated space as the path, so the fade follows
                    // the cone. It goes from 40% yellow at the driver to transparent 45 px away,
                    // just past the base.
                    drawPath(
                        path = arrowPath,
                        brush = Brush.verticalGradient(
                            colors = listOf(cabbyYellow.copy(alpha = 0.4f), Color.Transparent),
                            startY = driverDrawPos.y,
                            endY = driverDrawPos.y - 45f
                        )
                    )
                    
                    // Inner dot
                    drawCircle(color = Color.Black, radius = 12f, center = driverDrawPos)
                    drawCircle(color = cabbyYellow, radius = 9f, center = driverDrawPos)
                    // The white dot is offset 4 px toward the cone, so it turns with the heading
                    // and shows the facing direction.
                    drawCircle(color = Color.White, radius = 3f, center = Offset(driverDrawPos.x, driverDrawPos.y - 4f))
                }
            }
        }

        // ========================================================================
        // UI OVERLAYS INSIDE THE TACTICAL MAP PANEL
        // ========================================================================

        // Top FloatingActionButtons - Map Utilities & Controls (Zoom controls)
        Column(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.End
        ) {
            // Re-center Map Button
            FloatingActionButton(
                onClick = {
                    zoomLevel = 1.0f
                    panOffset = Offset.Zero
                    selectedLandmark = null
                },
                modifier = Modifier
                    .size(44.dp)
                    .border(1.dp, cabbyDarkSurfaceVariant, CircleShape)
                    .testTag("map_recenter_button"),
                containerColor = cabbyDarkSurface.copy(alpha = 0.9f),
                contentColor = cabbyYellow,
                shape = CircleShape
            ) {
                // The button this icon sits in resets zoom to 1 and pan to zero and clears the
                // selected landmark, which also hides the details card. The satellite and traffic
                // toggles keep their state.
                Icon(Icons.Default.Place, contentDescription = "Recenter Viewport")
            }

            // Zoom Plus Button
            FloatingActionButton(
                onClick = { zoomLevel = (zoomLevel + 0.3f).coerceAtMost(3.5f) },
                modifier = Modifier
                    .size(40.dp)
                    .border(1.dp, cabbyDarkSurfaceVariant, CircleShape)
                    .testTag("map_zoom_in_button"),
                containerColor = cabbyDarkSurface.copy(alpha = 0.9f),
                contentColor = textWhite,
                shape = CircleShape
            ) {
                // Each press adds 0.3 and stops at 3.5, so 3.4 becomes 3.5 rather than 3.7. Pinch
                // gestures share the same upper bound.
                Icon(Icons.Default.Add, contentDescription = "Zoom In", modifier = Modifier.size(18.dp))
            }

            // Zoom Minus Button
            FloatingActionButton(
                onClick = { zoomLevel = (zoomLevel - 0.3f).coerceAtLeast(0.5f) },
                modifier = Modifier
                    .size(40.dp)
                    .border(1.dp, cabbyDarkSurfaceVariant, CircleShape)
                    .testTag("map_zoom_out_button"),
                containerColor = cabbyDarkSurface.copy(alpha = 0.9f),
                contentColor = textWhite,
                shape = CircleShape
            ) {
                // Each press subtracts 0.3 and stops at 0.5, so 0.7 becomes 0.5 rather than 0.4.
                Icon(Icons.Default.Remove, contentDescription = "Zoom Out", modifier = Modifier.size(18.dp))
            }
        }

        // Floating Overlays - Style toggles & Map layers configuration
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Satellite Toggle Switch vs Vector Rendering
            Button(
                onClick = { isMapSatelliteMode = !isMapSatelliteMode },
                modifier = Modifier
                    .height(32.dp)
                    .testTag("map_satellite_mode_toggle_button"),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isMapSatelliteMode) cabbyYellow else cabbyDarkSurface.copy(alpha = 0.9f),
                    contentColor = if (isMapSatelliteMode) Color.Black else textWhite
                ),
                border = BorderStroke(1.dp, cabbyDarkSurfaceVariant),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
            ) {
                // Icon and label both follow isMapSatelliteMode, and the button fills with the
                // theme yellow and black text while satellite mode is on.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = if (isMapSatelliteMode) Icons.Default.LocationOn else Icons.Default.Share, // Map simulated layer
                        contentDescription = null,
                        modifier = Modifier.size(13.dp)
                    )
                    Text(
                        text = if (isMapSatelliteMode) "HYBRID" else "VECTOR",
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Live Traffic Overlays Toggle
            Button(
                onClick = { isTrafficOverlayActive = !isTrafficOverlayActive },
                modifier = Modifier
                    .height(32.dp)
                    .testTag("map_traffic_mode_toggle_button"),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isTrafficOverlayActive) Color(0xFF00E676) else cabbyDarkSurface.copy(alpha = 0.9f),
                    contentColor = if (isTrafficOverlayActive) Color.Black else textWhite
                ),
                border = BorderStroke(1.dp, cabbyDarkSurfaceVariant),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
            ) {
                // The button fills green while the overlay is on. The icon is the same in both
                // states; only the label changes.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = null,
                        modifier = Modifier.size(13.dp)
                    )
                    Text(
                        text = if (isTrafficOverlayActive) "TRAFFIC ON" else "TRAFFIC OFF",
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // Tactical Real-time Navigation Stats Bar at Bottom Center of Map
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(cabbyDarkSurface.copy(alpha = 0.95f))
                .border(1.dp, cabbyDarkSurfaceVariant, RoundedCornerShape(14.dp))
                .padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // Estimated speed derived from the simulation speed
                val speedVal = simSpeed * 11 // Scale relative speed value
                // The shown speed is simSpeed × 11, so 5 gives 55 MPH. Text is orange when
                // simSpeed is above 4 and green at 4 or below, which makes 44 MPH the highest
                // green value.
                Text(
                    text = "$speedVal MPH",
                    color = if (simSpeed > 4) Color(0xFFFF9100) else Color(0xFF00E676),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black
                )
                Text(
                    text = "EST. SPEED",
                    color = textGray,
                    fontSize = 7.5.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            VerticalDivider(
                modifier = Modifier.height(24.dp),
                color = cabbyDarkSurfaceVariant
            )

            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // Uses the same fallback as the route builder: any string other than FASTEST or
                // ZEN, including an unknown one, is labelled ECO SAVINGS and draws the three-point
                // route.
                val modeLabel = when (selectedRouteMode) {
                    "FASTEST" -> "FASTEST"
                    "ZEN" -> "ZEN SCENIC"
                    else -> "ECO SAVINGS"
                }
                Text(
                    text = modeLabel,
                    color = cabbyYellowLight,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "ACTIVE PATH ROUTE",
                    color = textGray,
                    fontSize = 7.5.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // The divider and spinner are added only while isRecalculating is true. The centred
            // bar wraps its content, so it widens to fit them and shrinks back afterwards.
            if (isRecalculating) {
                VerticalDivider(
                    modifier = Modifier.height(24.dp),
                    color = cabbyDarkSurfaceVariant
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(12.dp),
                        color = cabbyYellow,
                        strokeWidth = 2.dp
                    )
                    Text(
                        text = "RECALCULATING...",
                        color = cabbyYellow,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // Interactive POI details Popup card overlay
        AnimatedVisibility(
            visible = selectedLandmark != null,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(16.dp)
                .width(220.dp),
            enter = slideInVertically { it } + fadeIn(),
            exit = slideOutVertically { it } + fadeOut()
        ) {
            // The card content is built only while a landmark is selected. It enters and leaves by
            // sliding its own full height with a fade.
            selectedLandmark?.let { lm ->
                Card(
                    modifier = Modifier
                        .shadow(6.dp, RoundedCornerShape(12.dp))
                        .testTag("landmark_details_dialog"),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = cabbyDarkSurface),
                    border = BorderStroke(1.2.dp, cabbyYellow.copy(alpha = 0.5f))
                ) {
                    Column(
                        modifier = Modifier.padding(10.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // These labels follow the same type split as the map dot colours;
                            // every type other than 1 and 3 shares the last label.
                            val tagLabel = when (lm.type) {
                                1 -> "PUBLIC GREEN PARK"
                                3 -> "CO-OP TRANSIT HUB"
                                else -> "POPULAR CO-OP NODE"
                            }
                            Text(
                                text = tagLabel,
                                color = cabbyYellow,
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Black
                            )

                            // Closing clears the selection, which hides the card through
                            // AnimatedVisibility; the Dismiss button below does the same.
                            IconButton(
                                onClick = { selectedLandmark = null },
                                modifier = Modifier.size(18.dp)
                            ) {
                                Icon(
                                    Icons.Default.Close,
                                    contentDescription = "Close Overlay",
                                    tint = Color.White,
                                    modifier = Modifier.size(14.dp)
                                )
                            }
                        }

                        Text(
                            text = lm.name,
                            color = textWhite,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold
                        )

                        // toInt truncates toward zero, so 42.9 shows as 42, in the same 0–100
                        // units used to place the dot.
                        Text(
                            text = "Map coordinates: X:${lm.x.toInt()} / Y:${lm.y.toInt()}",
                            color = textGray,
                            fontSize = 8.sp
                        )

                        Button(
                            onClick = {
                                selectedLandmark = null
                            },
                            modifier = Modifier
                                .height(24.dp)
                                .align(Alignment.End),
                            shape = RoundedCornerShape(6.dp),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 2.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = cabbyDarkSurfaceVariant)
                        ) {
                            Text("Dismiss", fontSize = 8.sp)
                        }
                    }
                }
            }
        }
    }
}
