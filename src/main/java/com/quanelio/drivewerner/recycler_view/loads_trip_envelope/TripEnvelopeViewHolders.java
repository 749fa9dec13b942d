/*
 * RecyclerView view holders for the rows of a form-like list, plus a lookup from an integer row
 * type to a display label. Each holder looks up its child views by id once, in its constructor, so
 * binding code can use the public fields directly on every rebind. The input holders keep their
 * current TextWatcher so the next bind can swap it out. The multiple-choice holder keeps its three
 * radio buttons mutually exclusive through one shared listener.
 */
package com.quanelio.drivewerner.recycler_view.loads_trip_envelope;

import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.view.ConnectorView;

public class TripEnvelopeViewHolders {

    /**
     * Maps a row type code to a label, e.g. getTypeString(9) returns "Shipper Receiver"; codes
     * with no case, such as 0 or 7, fall out of the switch and get an empty string.
     */
    public static String getTypeString(int type) {

        switch (type) {
            case 3:
                return "Multiple Choice";
            case 1:
                return "Input";
            case 2:
                return "Date";
            case 10:
                return "Info";
            case 4:
                return "Footer";
            case 5:
                return "Stop";
            case 6:
                return "Split Switch";
            case 9:
                return "Shipper Receiver";
            case 8:
                return "Custom Input";
        }
        return "";
    }

    /**
     * Date row with a label and a value, both read-only text views.
     */
    public static class ViewHolderDate extends RecyclerView.ViewHolder {

        public TextView tvLabel;
        public TextView tvValue;

        public ViewHolderDate(View itemView) {
            super(itemView);

            tvLabel = itemView.findViewById(R.id.tvLabel);
            tvValue = itemView.findViewById(R.id.tvValue);
        }
    }

    public static class ViewHolderCheckbox extends RecyclerView.ViewHolder {

        public CheckBox cbChoice;

        public ViewHolderCheckbox(@NonNull View itemView) {
            super(itemView);
            cbChoice = itemView.findViewById(R.id.cbChoice);
        }
    }

    public static class ViewHolderMultipleChoice extends RecyclerView.ViewHolder {

        public TextView tvLabel;

        public RadioButton rbChoice1;
        public RadioButton rbChoice2;
        public RadioButton rbChoice3;

        public ViewHolderMultipleChoice(@NonNull View itemView) {
            super(itemView);

            tvLabel = itemView.findViewById(R.id.tvLabel);
            rbChoice1 = itemView.findViewById(R.id.rbChoice1);
            rbChoice2 = itemView.findViewById(R.id.rbChoice2);
            rbChoice3 = itemView.findViewById(R.id.rbChoice3);

            // Installs the exclusive-selection listener with no callback, so the buttons already
            // uncheck each other before any caller supplies one.
            setOnChoiceSelectListener(null);
        }

        /**
         * Gives all three buttons one shared listener that forwards the chosen button's tag to
         * listener; null keeps the exclusive behaviour but reports nothing. Calling it again on a
         * recycled holder swaps the callback, since each button keeps only one checked-change
         * listener.
         */
        public void setOnChoiceSelectListener(final TripEnvelopeMultipleChoiceDataSource.OnChoiceSelected listener) {

            CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Listeners are detached first because each setChecked below would otherwise
                    // fire onCheckedChanged again and recurse.
                    rbChoice1.setOnCheckedChangeListener(null);
                    rbChoice2.setOnCheckedChangeListener(null);
                    rbChoice3.setOnCheckedChangeListener(null);

                    rbChoice1.setChecked(false);
                    rbChoice2.setChecked(false);
                    rbChoice3.setChecked(false);

                    // Re-checks the button that fired even when the event was an uncheck, so
                    // exactly one button is checked after every event.
                    buttonView.setChecked(true);

                    if (listener != null) {
                        // The button's tag must be set and parse as an integer; a missing tag
                        // throws NullPointerException and a non-numeric one NumberFormatException.
                        listener.choiceSelected(Integer.parseInt(buttonView.getTag().toString()));
                    }

                    // Reattaches this same listener so later taps come through here again.
                    rbChoice1.setOnCheckedChangeListener(this);
                    rbChoice2.setOnCheckedChangeListener(this);
                    rbChoice3.setOnCheckedChangeListener(this);
                }
            };

            rbChoice1.setOnCheckedChangeListener(checkListener);
            rbChoice2.setOnCheckedChangeListener(checkListener);
            rbChoice3.setOnCheckedChangeListener(checkListener);
        }
    }

    public static class ViewHolderInfo extends RecyclerView.ViewHolder {

        public TextView tvInfoLabel;
        public TextView tvInfoValue;

        public ViewHolderInfo(@NonNull View itemView) {
            super(itemView);

            tvInfoLabel = itemView.findViewById(R.id.tvInfoLabel);
            tvInfoValue = itemView.findViewById(R.id.tvInfoValue);
        }
    }

    public static class ViewHolderInput extends RecyclerView.ViewHolder {

        public TextView tvLabel;
        public EditText etValue;
        public TextWatcher textWatcher;

        public ViewHolderInput(@NonNull View itemView) {
            super(itemView);

            tvLabel = itemView.findViewById(R.id.tvLabel);
            etValue = itemView.findViewById(R.id.etValue);
        }

        /**
         * Removes the previous watcher before adding the new one; addTextChangedListener adds to a
         * list, so without the removal a recycled holder would still notify watchers bound to
         * earlier rows. Text set on etValue while a watcher is attached also reaches that watcher.
         */
        public void setTextWatcher(TextWatcher textWatcher) {
            if (this.textWatcher != null) {
                etValue.removeTextChangedListener(this.textWatcher);
            }

            this.textWatcher = textWatcher;
            etValue.addTextChangedListener(this.textWatcher);
        }
    }

    /**
     * Row whose label and value are both editable, each with its own watcher swapped on rebind.
     */
    public static class ViewHolderCustomInput extends RecyclerView.ViewHolder {
        public TextWatcher labelWatcher;
        public TextWatcher valueWatcher;

        public EditText etLabel;
        public EditText etValue;

        public ViewHolderCustomInput(@NonNull View itemView) {
            super(itemView);

            etLabel = itemView.findViewById(R.id.etLabel);
            etValue = itemView.findViewById(R.id.etValue);
        }

        /**
         * Same remove-then-add swap as ViewHolderInput.setTextWatcher, for the label field only.
         */
        public void setLabelWatcher(TextWatcher labelWatcher) {
            if (this.labelWatcher != null) {
                etLabel.removeTextChangedListener(this.labelWatcher);
            }

            this.labelWatcher = labelWatcher;
            etLabel.addTextChangedListener(this.labelWatcher);
        }

        /**
         * Independent of the label watcher, so replacing one leaves the other attached.
         */
        public void setValueWatcher(TextWatcher valueWatcher) {
            if (this.valueWatcher != null) {
                etValue.removeTextChangedListener(this.valueWatcher);
            }

            this.valueWatcher = valueWatcher;
            etValue.addTextChangedListener(this.valueWatcher);
        }
    }

    /**
     * Stop row; the holder only caches its views and sets no listeners, so text watchers and the
     * delete button's click handler come from binding code.
     */
    public static class ViewHolderStop extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public EditText etState;
        public EditText etCity;
        public ConnectorView connectorView;
        public ImageButton iBDelete;


        public ViewHolderStop(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            etState = itemView.findViewById(R.id.etState);
            etCity = itemView.findViewById(R.id.etCity);
            connectorView = itemView.findViewById(R.id.connectorView);
            iBDelete = itemView.findViewById(R.id.iBDelete);
        }
    }

    /**
     * Only the switch is exposed to binding code.
     */
    public static class ViewHolderSplitSwitch extends RecyclerView.ViewHolder {
        public Switch splitSwitch;

        public ViewHolderSplitSwitch(@NonNull View itemView) {
            super(itemView);

            ImageView ivSplitIcon = itemView.findViewById(R.id.ivSplitIcon);
            TextView tvSplitTitle = itemView.findViewById(R.id.tvTitle);

            splitSwitch = itemView.findViewById(R.id.splitSwitch);
        }
    }

    /**
     * State and city are found under etShipperState and etShipperCity, not the ids ViewHolderStop
     * uses.
     */
    public static class ViewHolderShipper extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public EditText etName;
        public EditText etState;
        public EditText etCity;
        public ConnectorView connectorView;

        public ViewHolderShipper(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            etName = itemView.findViewById(R.id.etName);
            etState = itemView.findViewById(R.id.etShipperState);
            etCity = itemView.findViewById(R.id.etShipperCity);
            connectorView = itemView.findViewById(R.id.connectorView);
        }
    }

    public static class ViewHolderFooter extends RecyclerView.ViewHolder {
        public TextView tvLabel;


        public ViewHolderFooter(@NonNull View itemView) {
            super(itemView);

            tvLabel = itemView.findViewById(R.id.tvLabel);
        }
    }


}
