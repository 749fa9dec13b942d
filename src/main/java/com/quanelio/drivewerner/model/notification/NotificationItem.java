package com.quanelio.drivewerner.model.notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used for notification subscription management.
 */
public class NotificationItem {
    String name;
    boolean enabled;

    /**
     * Always non-null, since the only constructor creates it.
     */
    List<NotificationItem> subOptions;


    public NotificationItem(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
        subOptions = new ArrayList<>();
    }

    public void addSubOption(NotificationItem subOption) {
        subOptions.add(subOption);
    }

    /**
     * Get nam of notification item.
     * @return notification item name.
     * */
    public String getName() {
        return name;
    }

    /**
     * Get sub options available for particular notification item.
     * */
    public List<NotificationItem> getSubOptions() {
        // Returns the live list; adding to it is the same as calling addSubOption.
        return subOptions;
    }

    /**
     * Check if notification item is currently enabled.
     * */
    public boolean isEnabled() {
        return enabled;
    }
}
