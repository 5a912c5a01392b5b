/*
 * Dropdown adapter for saved login names. The Filter builds the matching list on a worker thread,
 * and publishResults swaps it into shown on the UI thread. After that, getCount, getItem and
 * getView read only from shown.
 */
package com.zalbera.voiceevaluation.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the saved login names that start with what was typed.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

	private final List<String> loginNames;
	private final Context context;
	/**
	 * Starts empty, so nothing shows before the first filter pass. It is only ever replaced as a
	 * whole, never edited in place.
	 */
	private List<String> shown = new ArrayList<String>();

	public AutoCompleteAdapter(List<String> loginNames, Context context) {
		this.loginNames = loginNames;
		this.context = context;
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public String getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when the list recycles a row; new rows use the platform's one-line
		// dropdown layout, whose root is a TextView.
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
		view.setText(getItem(position));
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				List<String> matches = new ArrayList<String>();
				for (String name : loginNames) {
					// Case-sensitive prefix match, and a null prefix matches nothing. For example,
					// typing "ab" keeps "abc" but not "Abc".
					if (prefix != null && name != null && name.startsWith(prefix.toString())) {
						matches.add(name);
					}
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence prefix, FilterResults results) {
				shown = (List<String>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
