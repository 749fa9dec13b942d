/*
 * Subclasses supply the text of a string resource given its id.
 */
package com.quanelio.drivewerner.helper;

public abstract class GetResourceUtils {
    @SuppressWarnings("SameParameterValue")
    public abstract String getString(int resId);
}
