/*
 * Feeds a RecyclerView from one ordered list of DataSource rows, where each row's getType() value
 * picks both the layout inflated in onCreateViewHolder and the branch in onBindViewHolder that
 * casts the holder and row and fills the views. Type codes 1, 2, 3, 4, 5, 6, 9 and 10 are handled,
 * marked in the code as input, date, multiple choice, footer, stop, split switch, shipper and info
 * rows. Text typed into input, shipper and stop rows flows back out through the optional
 * OnTextChanged listener. Shipper and stop edits are also written into their row objects. Every
 * add or delete calls notifyDataSetChanged, so all visible rows are rebound, which also refreshes
 * the connector shapes that stop rows derive from their neighbours.
 */
package com.quanelio.drivewerner.adapter;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaria.transflodocscan.util.simplifiers.TextWatchers;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.recycler_view.DataSource;
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeDateDataSource;
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeFooterDataSource;
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeInfoDataSource;
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeInputDataSource;
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeMultipleChoiceDataSource;
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeShipperDataSource;
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeSplitSwitchDataSource;
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeStopDataSource;
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeViewHolders;
import com.quanelio.drivewerner.view.ConnectorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers build the form by adding DataSource rows whose getType() matches one of the switch cases
 * below; the same code must be handled in both switches for a row to appear.
 */
public class TripEnvelopeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = WLog.makeLogTag(TripEnvelopeRecyclerViewAdapter.class);

    /**
     * Rows by adapter position. getItems and getmDataSource hand out this same list object, so
     * changes made through them skip the notify calls that addItem and deleteItem make.
     */
    private List<DataSource> mDataSource = new ArrayList<>();
    /**
     * Optional listener, read at each text event rather than captured when a watcher is built, so
     * one assigned after binding still receives reports; while null, edits are still stored in
     * shipper and stop rows but nothing is reported.
     */
    public OnTextChanged onTextChanged;

    /**
     * Builds the watcher for an input row; it reports the given label, the field's full current
     * text and a null index on every change, and its before and after callbacks do nothing.
     */
    private TextWatcher getTextWatcher(final String label) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                    final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                final int count) {
                if (onTextChanged != null) {
                    // s.toString() is the whole field text after the change, not just the inserted
                    // characters.
                    onTextChanged.handleTextChange(label, s.toString(), null);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        };
    }

    /**
     * Inserts at index and shifts later rows; an index outside 0 to size throws from the list. The
     * full refresh rebinds every row, not only the new one.
     */
    public void addItem(int index, DataSource dataSource) {
        mDataSource.add(index, dataSource);
        notifyDataSetChanged();
    }

    /**
     * Appends and rebinds everything, so a stop row that was last recomputes its connector once
     * another row follows it.
     */
    public void addItem(DataSource dataSource) {
        mDataSource.add(dataSource);
        notifyDataSetChanged();
    }

    /**
     * Removes the first row equal to dataSource; if none matches, the list is unchanged but the
     * refresh still runs.
     */
    public void deleteItem(DataSource dataSource) {
        mDataSource.remove(dataSource);
        notifyDataSetChanged();
    }

    /**
     * Checked only at the upper end: an index at or past size gives null, while a negative index
     * still throws.
     */
    public DataSource get(int index) {
        return index < mDataSource.size() ? mDataSource.get(index) : null;
    }

    /**
     * Unchecked access used by getItemViewType; an out-of-range position throws.
     */
    public DataSource getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    /**
     * The row's own type code is the view type, so onCreateViewHolder receives the same number
     * that onBindViewHolder switches on.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    public List<DataSource> getItems() {
        return mDataSource;
    }

    public List<DataSource> getmDataSource() {
        return mDataSource;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // The description joins position and type name, e.g. position 3 gives "Row 3-" followed by
        // the string getTypeString returns for that row's type.
        holder.itemView.setContentDescription("Row " + i + "-" + TripEnvelopeViewHolders.getTypeString(mDataSource.get(i).getType()));
        // A type code with no case here leaves the holder as it was.
        switch (mDataSource.get(i).getType()) {
            case 4: { // footer
                TripEnvelopeViewHolders.ViewHolderFooter viewHolderFooter = (TripEnvelopeViewHolders.ViewHolderFooter) holder;
                TripEnvelopeFooterDataSource footerDataSource = (TripEnvelopeFooterDataSource) mDataSource.get(i);

                viewHolderFooter.tvLabel.setText(footerDataSource.getLabel());
                break;
            }
            case 1: { // input
                TripEnvelopeViewHolders.ViewHolderInput viewHolderInput = (TripEnvelopeViewHolders.ViewHolderInput) holder;
                TripEnvelopeInputDataSource inputDataSource = (TripEnvelopeInputDataSource) mDataSource.get(i);

                viewHolderInput.tvLabel.setText(inputDataSource.getLabel());
                // The previous bind's watcher goes first, so setting the text reports nothing.
                if (viewHolderInput.textWatcher != null) {
                    viewHolderInput.etValue.removeTextChangedListener(viewHolderInput.textWatcher);
                }
                viewHolderInput.etValue.setText(inputDataSource.getValue());
                // Input type, filters and IME action are all set again on each bind, because a
                // recycled holder may still carry settings from a different input row.
                viewHolderInput.etValue.setInputType(inputDataSource.getInputType());

                List<InputFilter> inputFilters = new ArrayList<>();
                // A char limit of -1 means no cap; any other value becomes a LengthFilter, e.g. a
                // limit of 10 stops typed or pasted text at 10 characters.
                if (inputDataSource.getCharLimit() != -1) {
                    inputFilters.add(new InputFilter.LengthFilter(inputDataSource.getCharLimit()));
                }
                if (inputDataSource.getAllCaps()) {
                    inputFilters.add(new InputFilter.AllCaps());
                }
                // The array is passed even when empty, which clears filters left by a previous
                // bind.
                viewHolderInput.etValue.setFilters(inputFilters.toArray(new InputFilter[inputFilters.size()]));

                // Only the row flagged last shows Done on the keyboard; every other input row
                // shows Next to move focus onward.
                viewHolderInput.etValue.setImeOptions(inputDataSource.isLast()
                        ? EditorInfo.IME_ACTION_DONE
                        : EditorInfo.IME_ACTION_NEXT);

                // The watcher is keyed by the label text just shown, so reports identify the row
                // by label rather than position, and two rows with the same label cannot be told
                // apart.
                viewHolderInput.setTextWatcher(getTextWatcher(viewHolderInput.tvLabel.getText()
                        .toString()));
                break;
            }
            case 2: { // date
                TripEnvelopeViewHolders.ViewHolderDate viewHolderDate = (TripEnvelopeViewHolders.ViewHolderDate) holder;
                TripEnvelopeDateDataSource dateDataSource = (TripEnvelopeDateDataSource) mDataSource.get(i);

                viewHolderDate.tvLabel.setText(dateDataSource.getLabel());
                viewHolderDate.tvValue.setText(dateDataSource.getValue());
                // Date values are not edited in place; the row's own click listener handles taps
                // and replaces any listener left from a previous bind.
                viewHolderDate.tvValue.setOnClickListener(dateDataSource.getOnClickListener());

                break;
            }
            case 9: { // shipper
                TripEnvelopeViewHolders.ViewHolderShipper viewHolderShipper = (TripEnvelopeViewHolders.ViewHolderShipper) holder;
                TripEnvelopeShipperDataSource tripEnvelopeShipperDataSource = (TripEnvelopeShipperDataSource) mDataSource.get(i);

                viewHolderShipper.tvTitle.setText(tripEnvelopeShipperDataSource.getTitle());
                // All three fields follow the row's read-only flag; a disabled field cannot take
                // focus, so the focus-gated watchers added in onCreateViewHolder ignore its text.
                viewHolderShipper.etName.setEnabled(!tripEnvelopeShipperDataSource.getReadOnly());
                viewHolderShipper.etName.setHint(R.string.name);
                viewHolderShipper.etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                // These setText calls run while the shipper watchers are attached; the watchers
                // act only when the field has focus.
                viewHolderShipper.etName.setText(tripEnvelopeShipperDataSource.getName());
                viewHolderShipper.etCity.setEnabled(!tripEnvelopeShipperDataSource.getReadOnly());
                viewHolderShipper.etCity.setHint(R.string.city);
                viewHolderShipper.etCity.setText(tripEnvelopeShipperDataSource.getCity());
                viewHolderShipper.etCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                viewHolderShipper.etState.setEnabled(!tripEnvelopeShipperDataSource.getReadOnly());
                viewHolderShipper.etState.setHint(R.string.st);
                viewHolderShipper.etState.setText(tripEnvelopeShipperDataSource.getState());
                viewHolderShipper.etState.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                // State is limited to two characters of input.
                viewHolderShipper.etState.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});

                // Shipper connectors depend only on the row's flag: true draws TOP, false draws
                // BOTTOM, always in the inactive style.
                ConnectorView.ConnectorPosition connectorPosition = tripEnvelopeShipperDataSource.getTopPosition()
                        ? ConnectorView.ConnectorPosition.TOP
                        : ConnectorView.ConnectorPosition.BOTTOM;
                viewHolderShipper.connectorView.setConnector(connectorPosition, ConnectorView.ConnectorType.INACTIVE);

                break;
            }
            case 5: { // stop
                TripEnvelopeViewHolders.ViewHolderStop viewHolderStop = (TripEnvelopeViewHolders.ViewHolderStop) holder;
                TripEnvelopeStopDataSource tripEnvelopeStopDataSource = (TripEnvelopeStopDataSource) mDataSource.get(i);

                viewHolderStop.etCity.setEnabled(!tripEnvelopeStopDataSource.getReadOnly());
                viewHolderStop.etCity.setHint(R.string.city);
                viewHolderStop.etCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                viewHolderStop.etCity.setText(tripEnvelopeStopDataSource.getCity());
                viewHolderStop.etState.setEnabled(!tripEnvelopeStopDataSource.getReadOnly());
                viewHolderStop.etState.setHint(R.string.st);
                viewHolderStop.etState.setText(tripEnvelopeStopDataSource.getState());
                viewHolderStop.etState.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                viewHolderStop.etState.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});

                // getShowDelete supplies a View visibility constant that is used as is.
                viewHolderStop.iBDelete.setVisibility(tripEnvelopeStopDataSource.getShowDelete());
                // A new listener is made on each bind and captures this row object, not the
                // position, so a tap removes the right row even after other rows have moved.
                viewHolderStop.iBDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is removed before its own delete listener runs, so that listener
                        // sees the list without it; the second notify refreshes again after
                        // anything the listener changed.
                        deleteItem(tripEnvelopeStopDataSource);
                        if (tripEnvelopeStopDataSource.getDeleteClickListener() != null) {
                            tripEnvelopeStopDataSource.getDeleteClickListener().onClick(v);
                        }
                        notifyDataSetChanged();
                    }
                });

                viewHolderStop.tvTitle.setText(tripEnvelopeStopDataSource.getTitle());

                // Route-line rows always draw MIDDLE. Otherwise a stop opens the chain when first
                // or after a non-stop row, and closes it when last or before a non-stop row.
                // Example: [shipper, stop, stop, footer] gives TOP at position 1 and BOTTOM at
                // position 2.
                ConnectorView.ConnectorPosition connectorPosition = ConnectorView.ConnectorPosition.MIDDLE;
                if (!tripEnvelopeStopDataSource.getRouteLine()) {
                    if (i == 0 || !(mDataSource.get(i - 1) instanceof TripEnvelopeStopDataSource)) {     // top
                        connectorPosition = ConnectorView.ConnectorPosition.TOP;
                    }
                    if (i == mDataSource.size() - 1 || !(mDataSource.get(i + 1) instanceof TripEnvelopeStopDataSource)) { // bottom
                        // The bottom check builds on the top result, so a lone stop between two
                        // non-stop rows, or a list holding only one stop, gets TOP_AND_BOTTOM.
                        connectorPosition = (connectorPosition == ConnectorView.ConnectorPosition.TOP)
                                ? ConnectorView.ConnectorPosition.TOP_AND_BOTTOM
                                : ConnectorView.ConnectorPosition.BOTTOM;
                    }
                }
                viewHolderStop.connectorView.setConnector(connectorPosition, ConnectorView.ConnectorType.INACTIVE);
                break;
            }
            case 3: { // multiple choice
                TripEnvelopeViewHolders.ViewHolderMultipleChoice viewHolderInput = (TripEnvelopeViewHolders.ViewHolderMultipleChoice) holder;
                TripEnvelopeMultipleChoiceDataSource dataSource = (TripEnvelopeMultipleChoiceDataSource) mDataSource.get(i);

                // Multiple-choice rows always show exactly three radio buttons, each labelled from
                // the row's matching choice string.
                viewHolderInput.tvLabel.setText(dataSource.getLabel());

                RadioButton[] choices = new RadioButton[]{viewHolderInput.rbChoice1,
                        viewHolderInput.rbChoice2,
                        viewHolderInput.rbChoice3};
                String[] choiceStrings = new String[]{dataSource.getChoice1(),
                        dataSource.getChoice2(),
                        dataSource.getChoice3()};
                // The three radio buttons pair by index with choice1 to choice3. getValue() is
                // compared as an index from 0 to 2. Any other value checks none of the buttons.
                // The previous bind's listeners go first, so setting the checks reports nothing.
                for (RadioButton choice : choices) {
                    choice.setOnCheckedChangeListener(null);
                }
                for (int ix = 0; ix < choices.length; ix++) {
                    choices[ix].setText(choiceStrings[ix]);
                    if (dataSource.getValue() == ix) {
                        choices[ix].setChecked(true);
                    } else {
                        choices[ix].setChecked(false);
                    }
                }

                viewHolderInput.setOnChoiceSelectListener(dataSource.getOnChoiceSelected());
                break;
            }
            case 10: { // info
                TripEnvelopeViewHolders.ViewHolderInfo viewHolderInfo = (TripEnvelopeViewHolders.ViewHolderInfo) holder;
                TripEnvelopeInfoDataSource infoDataSource = (TripEnvelopeInfoDataSource) mDataSource.get(i);

                // Info rows are display only: a label and a value with no listeners.
                viewHolderInfo.tvInfoLabel.setText(infoDataSource.getLabel());
                viewHolderInfo.tvInfoValue.setText(infoDataSource.getValue());
                break;
            }
            case 6: { // split switch
                TripEnvelopeViewHolders.ViewHolderSplitSwitch viewHolderSplitSwitch = (TripEnvelopeViewHolders.ViewHolderSplitSwitch) holder;
                TripEnvelopeSplitSwitchDataSource splitSwitchDataSource = (TripEnvelopeSplitSwitchDataSource) mDataSource.get(i);

                // Detaching first stops setChecked from firing a listener the recycled holder kept
                // from another row; the row's own listener goes on only after the state is
                // restored.
                viewHolderSplitSwitch.splitSwitch.setOnCheckedChangeListener(null);
                viewHolderSplitSwitch.splitSwitch.setChecked(splitSwitchDataSource.getSelected());
                viewHolderSplitSwitch.splitSwitch.setOnCheckedChangeListener(splitSwitchDataSource.getChangeListener());
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Each case inflates its layout with attachToRoot false, since RecyclerView attaches the
        // row view itself.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = null;
        switch (viewType) {
            case 4: // footer
                view = inflater.inflate(R.layout.row_trip_envelope_information_footer, viewGroup, false);
                viewHolder = new TripEnvelopeViewHolders.ViewHolderFooter(view);
                break;
            case 1: // input
                view = inflater.inflate(R.layout.row_trip_envelope_information_input, viewGroup, false);
                viewHolder = new TripEnvelopeViewHolders.ViewHolderInput(view);
                break;
            case 2: // date
                view = inflater.inflate(R.layout.row_trip_envelope_information_date, viewGroup, false);
                viewHolder = new TripEnvelopeViewHolders.ViewHolderDate(view);
                break;
            case 9: // shipper
                view = inflater.inflate(R.layout.row_trip_envelop_route, viewGroup, false);
                final TripEnvelopeViewHolders.ViewHolderShipper viewHolderShipper = new TripEnvelopeViewHolders.ViewHolderShipper(view);
                viewHolder = viewHolderShipper;

                // Shipper watchers are added once per holder, not per bind, and look up their row
                // through getAdapterPosition at event time, so a recycled holder edits the row it
                // currently shows.
                viewHolderShipper.etName.addTextChangedListener(new TextWatchers.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The focus check separates typing from the setText calls in
                        // onBindViewHolder; without it every bind would push values back into the
                        // row and fire the listener.
                        if (viewHolderShipper.etName.hasFocus()) {
                            int i = viewHolderShipper.getAdapterPosition();
                            ((TripEnvelopeShipperDataSource) mDataSource.get(i)).setName(s.toString());

                            if (onTextChanged != null) {
                                // Shipper and stop edits report only the position, with label and
                                // text left empty; the new value is already stored in the row.
                                onTextChanged.handleTextChange("", "", i);
                            }
                        }
                    }
                });

                // Same focus-gated pattern as the name field, storing the state text.
                viewHolderShipper.etState.addTextChangedListener(new TextWatchers.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (viewHolderShipper.etState.hasFocus()) {
                            int i = viewHolderShipper.getAdapterPosition();
                            ((TripEnvelopeShipperDataSource) mDataSource.get(i)).setState(s.toString());

                            if (onTextChanged != null) {
                                onTextChanged.handleTextChange("", "", i);
                            }
                        }
                    }
                });

                // Same pattern again, storing the city text.
                viewHolderShipper.etCity.addTextChangedListener(new TextWatchers.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (viewHolderShipper.etCity.hasFocus()) {
                            int i = viewHolderShipper.getAdapterPosition();
                            ((TripEnvelopeShipperDataSource) mDataSource.get(i)).setCity(s.toString());

                            if (onTextChanged != null) {
                                onTextChanged.handleTextChange("", "", i);
                            }
                        }
                    }
                });
                break;
            case 5: // stop
                view = inflater.inflate(R.layout.row_trip_envelope_stop, viewGroup, false);
                final TripEnvelopeViewHolders.ViewHolderStop viewHolderStop = new TripEnvelopeViewHolders.ViewHolderStop(view);
                viewHolder = viewHolderStop;

                // As for shipper rows, only focused edits are copied into the stop row at the
                // holder's current position.
                viewHolderStop.etState.addTextChangedListener(new TextWatchers.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (viewHolderStop.etState.hasFocus()) {
                            int i = viewHolderStop.getAdapterPosition();
                            // can only change the values in the stop type data source
                            ((TripEnvelopeStopDataSource) mDataSource.get(i)).setState(s.toString());

                            if (onTextChanged != null) {
                                onTextChanged.handleTextChange("", "", i);
                            }
                        }
                    }
                });

                // City edits follow the same path as the state field above.
                viewHolderStop.etCity.addTextChangedListener(new TextWatchers.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (viewHolderStop.etCity.hasFocus()) {
                            int i = viewHolderStop.getAdapterPosition();
                            // can only change the values in the stop type data source
                            ((TripEnvelopeStopDataSource) mDataSource.get(i)).setCity(s.toString());

                            if (onTextChanged != null) {
                                onTextChanged.handleTextChange("", "", i);
                            }
                        }
                    }
                });
                break;
            case 3: // multiple choice
                // Multiple-choice, info and split switch holders get no listeners here; theirs
                // come from the row during binding.
                view = inflater.inflate(R.layout.row_trip_envelope_information_multiple_choice, viewGroup, false);
                viewHolder = new TripEnvelopeViewHolders.ViewHolderMultipleChoice(view);
                break;
            case 10: // info
                view = inflater.inflate(R.layout.row_trip_envelope_information_info, viewGroup, false);
                viewHolder = new TripEnvelopeViewHolders.ViewHolderInfo(view);
                break;
            case 6: // split switch
                view = inflater.inflate(R.layout.row_trip_envelope_split_trip, viewGroup, false);
                viewHolder = new TripEnvelopeViewHolders.ViewHolderSplitSwitch(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Returns the same count as getItemCount.
     */
    public int size() {
        return mDataSource.size();
    }

    /**
     * Edit callback with two shapes: input rows pass label, text and a null index, while shipper
     * and stop rows pass only the index, so receivers must handle both.
     */
    public interface OnTextChanged {
        void handleTextChange(String label, String string, Integer index);
    }
}
