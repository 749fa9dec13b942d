/*
 * Pairs a username with a mutable map of named on/off flags, both empty at first.
 */
package com.quanelio.drivewerner.model.map;

import java.util.HashMap;
import java.util.Map;

public class Filters {
    public String username = "";
    public Map<String, Boolean> filterMap = new HashMap<>();
}
