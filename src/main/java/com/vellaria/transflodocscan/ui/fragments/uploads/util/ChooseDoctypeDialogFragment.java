/*
 * Shows a dialog listing document types and reports the tapped one to the host activity. A factory
 * method stores the list, and optionally a title resource, in the fragment arguments. onAttach
 * binds the activity as the callback, and onCreate reads the title and the list, preferring the
 * saved list after recreation. onCreateDialog puts the list in a ListView through a row adapter,
 * and onItemClick passes the chosen type to the activity and closes the dialog.
 */
package com.vellaria.transflodocscan.ui.fragments.uploads.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.configs.DocTypeModel;

import java.util.ArrayList;
import java.util.List;

public class ChooseDoctypeDialogFragment extends DialogFragment implements
        AdapterView.OnItemClickListener {
    /**
     * Bundle keys: the first two are argument keys set by the factories, and the third is the
     * saved-state key for the list across recreation.
     */
    private static final String TITLE_EXTRA = "title_extra";
    private static final String DOCTYPES_EXTRA = "doctypes_extra";
    private static final String DOCTYPES_OUT_STATE = "doctypes_out_state";

    private List<DocTypeModel> mDoctypes;
    private OnDoctypeChosenListener mListener;
    private int mTitleResId;

    /**
     * Leaves TITLE_EXTRA out, so onCreate reads -1 and uses the default title; the list must be an
     * ArrayList at runtime, or the cast throws ClassCastException.
     */
    public static DialogFragment getInstance(List<DocTypeModel> doctypes) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(DOCTYPES_EXTRA, (ArrayList<? extends Parcelable>) doctypes);
        DialogFragment fragment = new ChooseDoctypeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument factory, but stores titleResId; passing -1 gives the default title,
     * because onCreate treats -1 as "no title passed".
     */
    public static DialogFragment getInstance(List<DocTypeModel> doctypes, int titleResId) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(DOCTYPES_EXTRA, (ArrayList<? extends Parcelable>) doctypes);
        args.putInt(TITLE_EXTRA, titleResId);
        DialogFragment fragment = new ChooseDoctypeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener is bound here, before onCreate and any item click, so onItemClick can always
     * call it once the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // make sure that the activity implements the
            // interface ChooseDoctypeDialogFragment.OnDoctypeChosenListener
            // in order to receive the callback about the doctype chosen
            mListener = (OnDoctypeChosenListener) activity;
        } catch (ClassCastException e) {
            // blow up
            throw new IllegalArgumentException("Activity must implement OnDoctypeChosenListener " +
                    "interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);

        // A missing TITLE_EXTRA reads as -1, the "no title" marker, and falls back to the default
        // string; for example, an instance from getInstance(doctypes) shows
        // dialog_title_choose_doctype.
        mTitleResId = getArguments().getInt(TITLE_EXTRA, -1);
        if (mTitleResId == -1) {
            mTitleResId = R.string.dialog_title_choose_doctype;
        }

        // get the doctypes list
        mDoctypes =
                savedInstanceState == null ?
                        getArguments().getParcelableArrayList(DOCTYPES_EXTRA)
                        : savedInstanceState.getParcelableArrayList(DOCTYPES_OUT_STATE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list under its own key lets onCreate read it from the state after recreation
        // rather than from the arguments.
        outState.putParcelableArrayList(DOCTYPES_OUT_STATE,
                (ArrayList<? extends Parcelable>) mDoctypes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // inflate the list and add the adapter
        ListView list = new ListView(getActivity());
        list.setAdapter(new DoctypesAdapter(getActivity(), mDoctypes));
        list.setOnItemClickListener(this);

        builder.setTitle(mTitleResId)
                .setView(list);

        AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog; if it is dismissed without a tap, the
        // listener is not called.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get the doctype and callback the listener
        // then dismiss the dialog
        mListener.onDoctypeChosen(mDoctypes.get(position));
        getDialog().dismiss();
    }

    // the adapter used by the list of doctypes
    private static class DoctypesAdapter extends ArrayAdapter<DocTypeModel> {
        private final LayoutInflater mInflater;

        public DoctypesAdapter(Context context,
                               List<DocTypeModel> objects) {
            super(context, R.layout.list_item_choose_doctype, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row shows the doctype id and name; a required type gets a "* " prefix, so a
            // required type with id X shows "* X".
            DocTypeModel doctype = getItem(position);

            // inflate the layout
            View view = mInflater.inflate(R.layout.list_item_choose_doctype, parent, false);

            if (doctype.isRequired()) {
                ((TextView) view.findViewById(R.id.tv_doctype_type))
                        .setText("* " + doctype.getId());
            } else {
                ((TextView) view.findViewById(R.id.tv_doctype_type))
                        .setText(doctype.getId());
            }
            ((TextView) view.findViewById(R.id.tv_doctype_name))
                    .setText(doctype.getName());

            return view;
        }
    }

    // the listener to be implemented by the activity
    // so it can receive the chosen doctype
    public interface OnDoctypeChosenListener {
        /**
         * Called once per tap, with the DocTypeModel at the tapped position, just before the
         * dialog is dismissed.
         */
        public void onDoctypeChosen(DocTypeModel chosenDoctype);
    }
}
