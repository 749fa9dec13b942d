/*
 * Declares one no-argument method returning a boolean for implementing classes.
 */
package com.quanelio.drivewerner.view;

public interface ViewPagerPagingEnabled {

    boolean viewPagerPagingEnabled();
}
