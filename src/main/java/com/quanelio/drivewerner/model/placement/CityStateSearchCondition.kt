/*
 * Pairs a placement search type with the text being searched for.
 */
package com.quanelio.drivewerner.model.placement

data class CityStateSearchCondition(var type: PlacementSearchType, var content: String)
