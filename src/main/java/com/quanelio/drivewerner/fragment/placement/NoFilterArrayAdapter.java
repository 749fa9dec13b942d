/*
 * ArrayAdapter whose filter never narrows the data. Any constraint yields the full list given to
 * the constructor, and publishing the result only refreshes the views.
 */
package com.quanelio.drivewerner.fragment.placement;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

public class NoFilterArrayAdapter<T> extends ArrayAdapter<T> {
	
	private Filter filter;
	/**
	 * The same list object that is passed to ArrayAdapter; the filter reports its current contents
	 * and size.
	 */
	public List<T> items;

	public NoFilterArrayAdapter(Context context, int resource, List<T> list) {
		super(context, resource, list);
		filter = new NoFilter();
		items = list;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getFilter()
	 */
	@Override
	public Filter getFilter() {
		return this.filter;
	}
	
	/**
	 * Filter that always returns the full item list unchanged.
	 */
	private class NoFilter extends Filter {

		/* (non-Javadoc)
		 * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// The prefix is ignored, so values and count always describe the whole list.
			FilterResults result = new FilterResults();
			result.values = items;
			result.count = items.size();
			return result;
		}

		/* (non-Javadoc)
		 * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
		 */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			notifyDataSetChanged();
		}
		
	}

}
