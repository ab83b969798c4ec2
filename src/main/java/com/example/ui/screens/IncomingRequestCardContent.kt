/*
 * Lays out one trip request as two rows inside a padded column. The top row shows the passenger
 * name and the fare, and the bottom row shows rating, category and distance. The DecimalFormat
 * passed in by the caller decides how the fare is written.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.Trip
import com.example.data.model.passengerRating
import com.example.ui.theme.CabbyYellowLight as cabbyYellowLight
import com.example.ui.theme.TextGray as textGray
import com.example.ui.theme.TextWhite as textWhite

import java.text.DecimalFormat

/**
 * Content for one request card; a nested Column does the layout.
 */
@Composable
internal fun IncomingRequestCardContent(request: Trip, df: DecimalFormat) {
    Column(
        Modifier.padding(10.dp),
        Arrangement.Top,
        Alignment.Start,
    ) {
        // SpaceBetween pushes the name to the left edge and the fare to the right edge.
        Row(
            Modifier.fillMaxWidth(),
            Arrangement.SpaceBetween,
            Alignment.CenterVertically,
        ) {
            // Weight 1f gives the name all the width the fare leaves free, so a long name is cut
            // to one line with an ellipsis instead of pushing the fare off the card.
            Text(
                request.passengerName,
                Modifier.weight(1f),
                color = textWhite,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The fare has no weight, so it keeps its natural width.
            Text(
                df.format(request.fare),
                color = Color(0xFF00E676),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // The top padding separates this row from the name and fare row.
        Row(
            Modifier.fillMaxWidth().padding(top = 4.dp),
            Arrangement.SpaceBetween,
            Alignment.CenterVertically,
        ) {
            // The rating, dot and category are grouped in an inner row so SpaceBetween treats them
            // as one block against the distance.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The rating is rounded to one decimal in the default locale, so 4.76 shows as "★
                // 4.8".
                Text(
                    "★ ${String.format("%.1f", request.passengerRating)}",
                    color = cabbyYellowLight,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "•",
                    color = textGray,
                    fontSize = 9.sp,
                )
                Text(
                    request.category,
                    color = textGray,
                    fontSize = 8.sp,
                )
            }
            // The distance is printed as its plain string form followed by "mi".
            Text(
                "${request.distanceMiles} mi",
                color = textGray,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
