/*
 * Draws the card a driver sees when a new trip request arrives. It shows a dispatch banner, the
 * fare and passenger, three trip metrics, the pickup and dropoff addresses, and decline and accept
 * buttons. Everything shown is read from the given Trip, plus an optional pickup distance and an
 * optional text-to-speech flag. The component holds no state of its own except a remembered
 * currency formatter. Decline, accept and read-aloud are only passed through to the caller's
 * callbacks, so all trip handling happens outside this component.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.Trip
import com.example.data.model.passengerRating
import com.example.ui.theme.CabbyDarkBackground as cabbyDarkBackground
import com.example.ui.theme.CabbyDarkSurface as cabbyDarkSurface
import com.example.ui.theme.CabbyDarkSurfaceVariant as cabbyDarkSurfaceVariant
import com.example.ui.theme.CabbyYellow as cabbyYellow
import com.example.ui.theme.CabbyYellowLight as cabbyYellowLight
import com.example.ui.theme.MapRouteLinePickup as mapRouteLinePickup
import com.example.ui.theme.TextGray as textGray
import com.example.ui.theme.TextWhite as textWhite
import java.text.DecimalFormat

/**
 * Stateless card for one incoming trip. The caller owns all behaviour: onAccept and onDecline run
 * directly as the button click handlers. onSpeakPickup is both the read-aloud click handler and
 * the switch that decides whether that chip is drawn at all. ttsReady only changes the chip's
 * label and has no effect on behaviour. When pickupDistanceMiles is null, the pickup metric falls
 * back to a fixed text instead of hiding.
 */
@Composable
fun TripRequestComponent(
    trip: Trip,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    modifier: Modifier = Modifier,
    pickupDistanceMiles: Float? = null,
    ttsReady: Boolean = false,
    onSpeakPickup: (() -> Unit)? = null
) {
    // Built once per composition through remember, so recompositions reuse the same formatter. The
    // '$' is a literal prefix in this pattern, with grouping commas and exactly two decimals. For
    // example, a fare of 1234.5 renders as $1,234.50, and 7 renders as $7.00.
    val df = remember { DecimalFormat("$#,##0.00") }
    
    // The shadow uses the same 20dp rounded shape as the card, so the shadow outline follows the
    // card's corners and the 2dp yellow border.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(12.dp, RoundedCornerShape(20.dp))
            .testTag("trip_request_card_container"),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = cabbyDarkSurface),
        border = BorderStroke(2.dp, cabbyYellow)
    ) {
        // The 14dp spacedBy sets the gap between the five stacked sections: banner, header,
        // metrics, addresses and actions.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Dispatch banner with optional read-aloud button
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(cabbyYellow.copy(alpha = 0.12f))
                    .border(1.dp, cabbyYellow.copy(alpha = 0.35f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Left half of the banner. SpaceBetween on the parent pushes the read-aloud chip,
                // when present, to the far right.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A small solid green dot used as a status indicator beside the banner text.
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(Color(0xFF00E676))
                    )
                    Text(
                        text = "NEW DISPATCH DETECTED",
                        color = cabbyYellow,
                        fontSize = 8.5.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 0.5.sp
                    )
                }

                // The chip exists only when a speak callback is supplied. A null callback removes
                // it entirely, not just disables it.
                if (onSpeakPickup != null) {
                    // clickable is applied before padding, so the padded area is also part of the
                    // touch target. The test tag sits on the whole chip.
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(cabbyYellow.copy(alpha = 0.2f))
                            .clickable { onSpeakPickup() }
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                            .testTag("trip_request_speak_btn"),
                        horizontalArrangement = Arrangement.spacedBy(3.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.Notifications,
                            contentDescription = "Read Aloud Pickup Details",
                            modifier = Modifier.size(10.dp),
                            tint = cabbyYellow
                        )
                        // The label reflects ttsReady. With ttsReady true it reads "TTS ACTIVE",
                        // otherwise "NARRATE". Either way a tap calls onSpeakPickup.
                        Text(
                            text = if (ttsReady) "TTS ACTIVE" else "NARRATE",
                            color = cabbyYellow,
                            fontSize = 7.5.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // Top Header: Fare & Customer
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(verticalArrangement = Arrangement.Top) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Shows the category upper-cased, so "economy" becomes "ECONOMY".
                        Text(
                            text = trip.category.uppercase(),
                            color = cabbyYellowLight,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Black
                        )
                        
                        // Surge badge
                        if (trip.surgeMultiplier > 1.0) {
                            // Drawn only for a multiplier strictly above 1.0, so a value of
                            // exactly 1.0 shows no badge. The multiplier is printed with its
                            // default toString, not a fixed precision. For example, 1.5 shows as
                            // "⚡ SURGE 1.5x".
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(cabbyYellow)
                                    .padding(horizontal = 4.dp, vertical = 1.dp)
                            ) {
                                Text(
                                    text = "⚡ SURGE ${trip.surgeMultiplier}x",
                                    color = cabbyDarkBackground,
                                    fontSize = 7.sp,
                                    fontWeight = FontWeight.Black
                                )
                            }
                        }
                    }
                    // Formatted through the remembered DecimalFormat and drawn in the same green
                    // as the banner's status dot.
                    Text(
                        text = df.format(trip.fare),
                        modifier = Modifier.testTag("trip_request_fare"),
                        color = Color(0xFF00E676),
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.headlineMedium
                    )
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // End alignment right-aligns the name and rating against the avatar circle.
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            text = trip.passengerName,
                            modifier = Modifier.testTag("trip_request_passenger_name"),
                            color = textWhite,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                        // passengerRating comes from an extension in the data model package.
                        // "%.1f" rounds it to one decimal, so 4.86 shows as "★ 4.9 PASSENGER".
                        // String.format uses the default locale, so the decimal separator can
                        // differ by device locale.
                        Text(
                            text = "★ ${String.format("%.1f", trip.passengerRating)} PASSENGER",
                            color = cabbyYellowLight,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // A 32dp circular avatar holding the passenger's initial, with a translucent
                    // yellow fill and border.
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(cabbyYellow.copy(alpha = 0.15f))
                            .border(1.dp, cabbyYellow.copy(alpha = 0.5f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        // Uses the first character of the name, upper-cased, so "alice" gives "A".
                        // An empty name has no first character, so the avatar falls back to "P".
                        val initial = trip.passengerName.firstOrNull()?.toString()?.uppercase() ?: "P"
                        Text(
                            text = initial,
                            color = cabbyYellow,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                    }
                }
            }

            // Trip metrics row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(cabbyDarkSurfaceVariant, RoundedCornerShape(12.dp))
                    .padding(12.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Distance to pickup, with a placeholder value when unknown
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "PICKUP DIS", color = textGray, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                    // A known distance is rounded to two decimals, so 1.234 shows as "1.23 mi".
                    // When the value is null, the fixed "0.45 mi" text is shown instead.
                    val distStr = pickupDistanceMiles?.let { "${String.format("%.2f", it)} mi" } ?: "0.45 mi"
                    Text(
                        text = distStr,
                        color = Color(0xFF29B6F6),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // A 1dp by 24dp vertical rule between metrics, coloured with the card surface so
                // it reads as a gap in the darker metrics strip.
                Divider(
                    modifier = Modifier
                        .height(24.dp)
                        .width(1.dp),
                    color = cabbyDarkSurface
                )

                // Ride Distance metric
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "RIDE DIST", color = textGray, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                    // The ride distance is printed with its default toString and no rounding.
                    // Unlike the pickup distance, its decimal places depend on the stored value.
                    Text(
                        text = "${trip.distanceMiles} mi",
                        color = textWhite,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Divider(
                    modifier = Modifier
                        .height(24.dp)
                        .width(1.dp),
                    color = cabbyDarkSurface
                )

                // Time Metric
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "EST. TIME", color = textGray, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                    // Duration is printed as stored, followed by " min".
                    Text(
                        text = "${trip.durationMin} min",
                        color = cabbyYellow,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Addresses List
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Pickup line: a coloured dot, an 8dp gap, then the label and address.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    // The dot uses the map's pickup route colour, linking this line visually to
                    // the pickup leg drawn on the map.
                    Box(
                        Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(mapRouteLinePickup)
                    )
                    Spacer(Modifier.width(8.dp))
                    // weight(1f) gives this column the remaining row width. That bounded width is
                    // what lets the address text below ellipsize instead of pushing past the card
                    // edge.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(text = "PICKUP POINT Address", color = textGray, fontSize = 7.sp, fontWeight = FontWeight.Bold)
                        // Limited to one line. A long address is cut with an ellipsis rather than
                        // wrapping and growing the card.
                        Text(
                            text = trip.pickupAddress,
                            modifier = Modifier.testTag("trip_request_pickup_address"),
                            color = textWhite,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }

                // Dropoff line, laid out the same way as the pickup line but with a red dot.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Box(
                        Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFE53935))
                    )
                    Spacer(Modifier.width(8.dp))
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(text = "DROPOFF Address", color = textGray, fontSize = 7.sp, fontWeight = FontWeight.Bold)
                        // Same one-line ellipsis rule as the pickup address, again relying on the
                        // weighted column for a bounded width.
                        Text(
                            text = trip.dropoffAddress,
                            modifier = Modifier.testTag("trip_request_dropoff_address"),
                            color = textWhite,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }

            // Action row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The weights 1 and 1.3 split the row width left after the 8dp gap. Decline gets
                // about 43% of it and accept about 57%.
                OutlinedButton(
                    onClick = onDecline,
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp)
                        .testTag("decline_alert_btn"),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Color(0xFFE53935)
                    ),
                    border = BorderStroke(1.dp, Color(0xFFE53935)),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Text("DECLINE", fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
                }

                // Accept invokes the caller's callback directly. The test tag, like the others in
                // this card, is the stable handle UI tests use to find the element, so renaming it
                // breaks those lookups.
                Button(
                    onClick = onAccept,
                    modifier = Modifier
                        .weight(1.3f)
                        .height(44.dp)
                        .testTag("accept_alert_btn"),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = cabbyYellow),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    // The label colour is set explicitly to white here, overriding the content
                    // colour the button's colours would otherwise supply on the yellow background.
                    Text("ACCEPT DISPATCH", fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, color = Color.White)
                }
            }
        }
    }
}
