/*
 * Builds list item views for one kind of row. getView reuses a recycled view or creates a new one
 * through newView, which inflates the layout and stores a holder in the view's tag. bindView then
 * reads that holder and passes it to the subclass's bindItem. Subclasses supply the layout id, the
 * holder and the binding.
 */
package com.vellaria.transflodocscan.util.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegateAdapter {

    public boolean isEnabled() {
        return true;
    }

    public final View getView(final LayoutInflater layoutInflater, final View view, final ViewGroup viewGroup, final Object item) {
        View child = view;

        // A non-null recycled view is reused without calling newView, so its tag must hold a
        // holder of the type this adapter's bindItem expects.
        if (child == null) {
            child = newView(layoutInflater, viewGroup);
        }

        bindView(child, item);

        return child;
    }

    public View newView(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        View view = createView(layoutInflater, viewGroup);
        view.setTag(createHolder(view));
        return view;
    }

    protected View createView(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        // Passing false for attachToRoot uses the parent only for layout parameters and leaves
        // adding the view to the caller.
        return layoutInflater.inflate(getLayoutResourceId(), viewGroup, false);
    }

    protected abstract int getLayoutResourceId();

    protected abstract ViewHolder createHolder(final View view);

    public void bindView(final View view, final Object item) {
        final Object tag = view.getTag();
        // A view with no tag is returned unbound, with no error. A tag of any other type throws.
        if (tag != null) {
            if (!(tag instanceof ViewHolder)) {
                throw new UnsupportedOperationException("Holder must inherit DelegateAdapter.ViewHolder class");
            }
            bindItem((ViewHolder) tag, item);
        }
    }

    protected abstract void bindItem(final ViewHolder viewHolder, final Object itemList);

    public static class ViewHolder {
    }
}
