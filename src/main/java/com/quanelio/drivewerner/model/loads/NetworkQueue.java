/*
 * Pairs a username with a list of NetworkQueueItem entries that is empty at construction.
 */
package com.quanelio.drivewerner.model.loads;

import java.util.ArrayList;
import java.util.List;

public class NetworkQueue {
    public String username;
    public List<NetworkQueueItem> queueItems;

    public NetworkQueue() {
        this.queueItems = new ArrayList<>();
    }
}
