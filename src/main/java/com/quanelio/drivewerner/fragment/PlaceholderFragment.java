package com.quanelio.drivewerner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanelio.drivewerner.R;

/**
 * Stands in for a tile the app has no screen for: the tile's name as the title, and the text
 * given in the arguments PLACEHOLDER_TITLE and PLACEHOLDER_TEXT_KEY.
 */
public class PlaceholderFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        setupToolbar(view, args.getString("PLACEHOLDER_TITLE", ""));
        ((TextView) view.findViewById(R.id.tvPlaceholderText)).setText(args.getString("PLACEHOLDER_TEXT_KEY", ""));
        return view;
    }
}
