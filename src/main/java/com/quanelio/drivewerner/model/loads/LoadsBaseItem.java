/*
 * Abstract base; each subclass reports its row kind as a LoadViewHolderType.
 */
package com.quanelio.drivewerner.model.loads;

public abstract class LoadsBaseItem {
    public abstract LoadViewHolderType getItemType();
}
