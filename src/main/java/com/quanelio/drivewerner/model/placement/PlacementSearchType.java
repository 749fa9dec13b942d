/*
 * Lists the two placement search kinds, by zip and by city name.
 */
package com.quanelio.drivewerner.model.placement;

public enum PlacementSearchType {
    Zip,
    CityName
}
