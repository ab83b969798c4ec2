package com.example.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Ride offer as received from the backend.
 */
@JsonClass(generateAdapter = true)
data class RideOffer(
    @Json(name = "requestId")      
    val requestId: String,
    
    @Json(name = "passengerName")  
    val passengerName: String,
    
    @Json(name = "pickupAddress")  
    val pickupAddress: String,
    
    @Json(name = "dropoffAddress") 
    val dropoffAddress: String,
    
    @Json(name = "pickupLat")      
    val pickupLat: Double,
    
    @Json(name = "pickupLng")      
    val pickupLng: Double,
    
    @Json(name = "dropoffLat")     
    val dropoffLat: Double,
    
    @Json(name = "dropoffLng")     
    val dropoffLng: Double,
    
    @Json(name = "fare")           
    val fare: Double,
    
    @Json(name = "durationMin")    
    val durationMin: Int   = 10,
    
    @Json(name = "distanceMiles")  
    val distanceMiles: Double = 1.0,
    
    @Json(name = "category")       
    val category: String   = "CabbyEco",
    
    @Json(name = "surgeMultiplier") 
    val surgeMultiplier: Double = 1.0
)
