/*
 * Binds a list of SettingsItem rows into a RecyclerView and picks a row layout from each item's
 * type. getItemViewType returns the item's type, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder fills that holder from the item. Switch rows report user
 * toggles through two listener slots: main switches go to the row listener with the item's medium,
 * and filter switches go to the sub-row listener with the item's index. The isBinding flag and the
 * temporary clearing of listeners in updateItem both keep switch changes made by code from being
 * reported as toggles. The last filter-switch row created is kept so setFilterEnabled can dim and
 * lock it.
 */
package com.quanelio.drivewerner.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.notification.DeliveryTarget;
import com.quanelio.drivewerner.model.settings.SettingsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used for populating Settings recycler views
 */

public class SettingsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final String TAG = WLog.makeLogTag(SettingsRecyclerViewAdapter.class);

  /**
   * Backing list in display order; positions from getItem, onBindViewHolder and the switch
   * callbacks all index into it.
   */
  private List<SettingsItem> mSettingsItems;
  private OnRowSwitchListener rowSwitchListener;
  private SettingsRecyclerViewAdapter.OnSubRowSwitchListener subRowSwitchListener;

  /**
   * Root view of the most recently created filter-switch row. It stays null until one is created,
   * and a later one replaces it, so setFilterEnabled acts only on that latest row.
   */
  private View filterView;

  /** True while a row is being bound, so that setting its switch is not reported as a toggle. */
  private boolean isBinding;

  /**
   * Read inside each holder's constructor to choose divider visibility and a white or transparent
   * background, so changing it affects only holders created afterwards.
   */
  public boolean isStyleClear = false;

  public SettingsRecyclerViewAdapter() {
    mSettingsItems = new ArrayList<>();
  }

  /**
   * Skips the write when the view is null. The text must be non-null because toString is called on
   * it before StringUtils.removeNulls cleans it.
   */
  private void setText(TextView textView, CharSequence text) {
    if (textView != null) {
      String titleSafe = StringUtils.removeNulls(text.toString());
      textView.setText(titleSafe);
    }
  }

  public void addItem(SettingsItem item) {
    // Appends at the end and refreshes the whole list with notifyDataSetChanged rather than an
    // insert notification.
    mSettingsItems.add(item);
    notifyDataSetChanged();
  }

  public void clear() {
    // Empties the list without any notify call, so rows already shown stay until the caller
    // notifies or adds an item.
    mSettingsItems.clear();
  }

  public SettingsItem getItem(int position) {
    return mSettingsItems.get(position);
  }

  @Override
  public int getItemCount() {
    return mSettingsItems.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The item's own type doubles as the RecyclerView view type, so it must be one of the ROW_TYPE
    // constants that onCreateViewHolder knows for the row to get its own layout.
    return getItem(position).getType();
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Branches on the holder's view type, which came from this same item, so each cast below
    // matches the holder that onCreateViewHolder built. A holder from the default case matches no
    // branch and is left as inflated.
    SettingsItem settingsItem = mSettingsItems.get(position);

    if (holder.getItemViewType() == SettingsItem.ROW_TYPE_HEADER) {
      ViewHolderHeader viewHolder = (ViewHolderHeader) holder;

      String label = settingsItem.getTitle();
      setText(viewHolder.tvLabel, label);
      viewHolder.tvLabel.setContentDescription(label);

    } else if (holder.getItemViewType() == SettingsItem.ROW_TYPE_HEADER_INFO) {
      ViewHolderHeaderWithInfo viewHolder = (ViewHolderHeaderWithInfo) holder;

      String label = settingsItem.getTitle();
      setText(viewHolder.tvLabel, label);
      viewHolder.tvLabel.setContentDescription(label);
      // The click listener goes only on the info image container, not on the whole row.
      viewHolder.setOnClickListener(settingsItem.getOnClickListener());

    } else if (holder.getItemViewType() == SettingsItem.ROW_TYPE_ROW) {
      ViewHolderButton viewHolder = (ViewHolderButton) holder;

      String label = settingsItem.getTitle();
      setText(viewHolder.tvLabel, label);
      // getSubtitle must be non-null here because isEmpty is called on it; an empty subtitle hides
      // the second line.
      viewHolder.tvSublabel.setText(settingsItem.getSubtitle());
      viewHolder.tvSublabel.setVisibility(settingsItem.getSubtitle().isEmpty() ? View.GONE : View.VISIBLE);
      viewHolder.llRow.setContentDescription(label);
      // ViewHolderButton puts this listener on the whole row view.
      viewHolder.setOnClickListener(settingsItem.getOnClickListener());

    } else if (holder.getItemViewType() == SettingsItem.ROW_TYPE_HINT) {
      ViewHolderHint viewHolder = (ViewHolderHint) holder;
      // The plain title is used when present; the styled title is used only when getTitle returns
      // null.
      viewHolder.tvTitle.setText(settingsItem.getTitle() != null ? settingsItem.getTitle() : settingsItem.getTitleStyled());
      viewHolder.divider.setVisibility(settingsItem.hasDivider() ? View.VISIBLE : View.GONE);

    } else if (holder.getItemViewType() == SettingsItem.ROW_TYPE_SWITCH
            || holder.getItemViewType() == SettingsItem.ROW_TYPE_FILTER_SWITCH) {

      ViewHolderSwitch viewHolder = (ViewHolderSwitch) holder;

      setText(viewHolder.tvTitle, settingsItem.getTitle());

      // A null or empty subtitle hides the subtitle view, so a recycled row does not keep the
      // previous row's subtitle visible.
      if (!StringUtils.isNullOrEmpty(settingsItem.getSubtitle())) {
        setText(viewHolder.tvSubtitle, settingsItem.getSubtitle());
        viewHolder.tvSubtitle.setVisibility(View.VISIBLE);
      } else {
        viewHolder.tvSubtitle.setVisibility(View.GONE);
      }

      boolean isOn = settingsItem.isOn();
      // setChecked fires the holder's change listener when the state differs; isBinding keeps a
      // rebound (recycled) row from reporting the state it is given as a toggle.
      isBinding = true;
      viewHolder.swValue.setChecked(isOn);
      isBinding = false;

      // A main toggle gets a spoken label built from the displayed title with a prefix, so a title
      // X is read as "Main Toggle: X". A filter switch uses the raw item title.
      viewHolder.swValue.setContentDescription(holder.getItemViewType() == SettingsItem.ROW_TYPE_SWITCH ? "Main Toggle: " + viewHolder.tvTitle.getText().toString() : settingsItem.getTitle());

    } else if (holder.getItemViewType() == SettingsItem.ROW_TYPE_EVENT_TYPES) {
      // Each entry of the item's list becomes one line of a bulleted text built by StringUtils.
      String values = StringUtils.getBulletedList(settingsItem.getItemList());
      ViewHolderEventTypes viewHolder = (ViewHolderEventTypes) holder;
      setText(viewHolder.tvContent, values);

    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v;
    RecyclerView.ViewHolder vh;

    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    switch (viewType) {
      case SettingsItem.ROW_TYPE_HEADER:
        v = inflater.inflate(R.layout.row_header, parent, false);
        vh = new ViewHolderHeader(v);
        break;
      case SettingsItem.ROW_TYPE_HEADER_INFO:
        v = inflater.inflate(R.layout.row_header_settings, parent, false);
        vh = new ViewHolderHeaderWithInfo(v);
        break;
      case SettingsItem.ROW_TYPE_ROW:
        v = inflater.inflate(R.layout.row_title, parent, false);
        vh = new ViewHolderButton(v);
        break;
      case SettingsItem.ROW_TYPE_HINT:
        v = inflater.inflate(R.layout.row_hint, parent, false);
        vh = new ViewHolderHint(v);
        break;
      // Both switch types share the row_switch layout; the type passed to ViewHolderSwitch decides
      // which listener receives its toggles.
      case SettingsItem.ROW_TYPE_SWITCH:
        v = inflater.inflate(R.layout.row_switch, parent, false);
        vh = new ViewHolderSwitch(v, viewType);
        break;
      case SettingsItem.ROW_TYPE_FILTER_SWITCH:
        // Kept in filterView so setFilterEnabled can reach this row later. With several
        // filter-switch rows, only the last one created is held.
        filterView = inflater.inflate(R.layout.row_switch, parent, false);
        v = filterView;
        vh = new ViewHolderSwitch(v, viewType);
        break;
      case SettingsItem.ROW_TYPE_EVENT_TYPES:
        v = inflater.inflate(R.layout.row_notification_events, parent, false);
        vh = new ViewHolderEventTypes(v);
        break;
      // Unknown types fall back to a plain title row.
      default:
        v = inflater.inflate(R.layout.row_title, parent, false);
        vh = new ViewHolderButton(v);
        break;
    }

    return vh;
  }

  public void setFilterEnabled(boolean isEnabled) {
    // Does nothing until a filter-switch row has been created.
    if (filterView == null) return;

    // A disabled row is drawn at 30% opacity and its switch does not respond to touch.
    filterView.setAlpha(isEnabled ? 1f : 0.3f);
    filterView.findViewById(R.id.switch_value).setEnabled(isEnabled);

    // Disabling also unchecks the switch. Because isBinding is false here, that change reaches the
    // holder's listener. If the state actually changed and a sub-row listener is set, the listener
    // gets false, just as for a user toggle.
    if (!isEnabled) {
      Switch swToggle = filterView.findViewById(R.id.switch_value);
      swToggle.setChecked(false);
    }
  }

  public void setRowOnSwitchListener(OnRowSwitchListener onRowSwitchListener) {
    // Replaces any previous listener; null stops main-toggle changes from being reported.
    this.rowSwitchListener = onRowSwitchListener;
  }

  public void setSubRowSwitchListener(SettingsRecyclerViewAdapter.OnSubRowSwitchListener listener) {
    this.subRowSwitchListener = listener;
  }

  /**
   * Find the item matching a DeliveryTarget's medium and update its message/state.
   *
   * @param deliveryTarget The DeliveryTarget to update
   * @param subtitle       The subtitle message to apply
   */
  public void updateItem(DeliveryTarget deliveryTarget, String subtitle) {
    // Linear scan that stops at the first item whose medium equals the target's delivery medium
    // after both are lowercased, so Email matches EMAIL. Items with no medium are skipped. If
    // nothing matches, no item changes and the listeners stay as they were.
    for (int position = 0; position < mSettingsItems.size(); position++) {

      SettingsItem item = mSettingsItems.get(position);

      if (item.getMedium() != null && item.getMedium().toLowerCase().equals(deliveryTarget.getDeliveryMedium().toLowerCase())) {
        // Disable listeners to prevent accidental trigger
        final OnRowSwitchListener tmpRowSwitchListener = rowSwitchListener;
        final OnSubRowSwitchListener tmpSubRowSwitchListener = subRowSwitchListener;
        rowSwitchListener = null;
        subRowSwitchListener = null;

        // Update items
        mSettingsItems.get(position).setSubtitle(subtitle);
        mSettingsItems.get(position).setOn(deliveryTarget.isEnabled());
        notifyItemChanged(position);

        // Re-enable listeners after short delay
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            if (tmpRowSwitchListener != null) {
              SettingsRecyclerViewAdapter.this.rowSwitchListener = tmpRowSwitchListener;
            }
            if (tmpSubRowSwitchListener != null) {
              SettingsRecyclerViewAdapter.this.subRowSwitchListener = tmpSubRowSwitchListener;
            }
          }
        }, 100L);

        break; // Exit for loop
      }
    }

  }

  /**
   * RecyclerView VIEW HOLDER
   */
  private class ViewHolderHeader extends RecyclerView.ViewHolder {
    TextView tvLabel;

    /**
     * With the clear style the divider is hidden and the background is white; otherwise the
     * divider shows over a transparent background.
     */
    ViewHolderHeader(View itemView) {
      super(itemView);

      itemView.findViewById(R.id.v_divider).setVisibility(isStyleClear ? View.GONE : View.VISIBLE);

      itemView.setBackgroundColor(itemView.getResources().getColor(isStyleClear ? R.color.white : R.color.transparent));

      tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
      itemView.findViewById(R.id.v_divider);
    }

  }

  private class ViewHolderHeaderWithInfo extends RecyclerView.ViewHolder {
    TextView tvLabel;
    FrameLayout flImageContainer;

    ViewHolderHeaderWithInfo(View itemView) {
      super(itemView);

      itemView.findViewById(R.id.v_divider).setVisibility(isStyleClear ? View.GONE : View.VISIBLE);

      itemView.setBackgroundColor(itemView.getResources().getColor(isStyleClear ? R.color.white : R.color.transparent));

      tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
      itemView.findViewById(R.id.v_divider);
      flImageContainer = (FrameLayout) itemView.findViewById(R.id.fl_image_container);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
      flImageContainer.setOnClickListener(onClickListener);
    }
  }

  private class ViewHolderButton extends RecyclerView.ViewHolder {
    TextView tvLabel;
    TextView tvSublabel;
    LinearLayout llRow;

    ViewHolderButton(View itemView) {
      super(itemView);

      itemView.findViewById(R.id.v_divider).setVisibility(isStyleClear ? View.GONE : View.VISIBLE);

      tvLabel = (TextView) itemView.findViewById(R.id.tv_title);
      tvSublabel = (TextView) itemView.findViewById(R.id.tv_subtitle);
      llRow = (LinearLayout) itemView.findViewById(R.id.ll_row);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
      itemView.setOnClickListener(onClickListener);
    }
  }

  private class ViewHolderHint extends RecyclerView.ViewHolder {
    TextView tvTitle;
    View divider;

    ViewHolderHint(View itemView) {
      super(itemView);

      itemView.setBackgroundColor(itemView.getResources().getColor(isStyleClear ? R.color.white : R.color.transparent));

      tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
      divider = itemView.findViewById(R.id.divider);
    }

  }

  private class ViewHolderSwitch extends RecyclerView.ViewHolder {
    /**
     * Handed as is to the row listener with every main-toggle change.
     */
    List<Switch> filterSwitches = new ArrayList<>();

    TextView tvTitle, tvSubtitle;
    Switch swValue;

    /**
     * The row type is captured at creation, so a holder always dispatches as the kind of switch it
     * was built for.
     */
    ViewHolderSwitch(View itemView, final int type) {
      super(itemView);

      itemView.findViewById(R.id.v_separator).setVisibility(isStyleClear ? View.GONE : View.VISIBLE);

      tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
      tvSubtitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
      swValue = (Switch) itemView.findViewById(R.id.switch_value);

      swValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Changes made while onBindViewHolder sets the switch are ignored.
          if (isBinding) {
            return;
          }

          // The layout position is NO_POSITION while the row is being removed or a data change is
          // pending; such changes are dropped instead of indexing the list.
          final int layoutPosition = getLayoutPosition();
          if (layoutPosition == RecyclerView.NO_POSITION) {
            return;
          }
          // The item is looked up when the event fires, so a recycled holder reports the item it
          // currently shows.
          final SettingsItem item = mSettingsItems.get(layoutPosition);

          // If the listener for this holder's type is null, the event is dropped; this is how
          // updateItem's temporary null listeners suppress reports.
          if (type == SettingsItem.ROW_TYPE_SWITCH && rowSwitchListener != null) {
            rowSwitchListener.onItemClick(isChecked, swValue, filterSwitches, item.getMedium());
          } else if (type == SettingsItem.ROW_TYPE_FILTER_SWITCH && subRowSwitchListener != null) {
            subRowSwitchListener.onItemClick(item.getIndex(), isChecked, swValue);
          }
        }
      });

    }

  }

  private class ViewHolderEventTypes extends RecyclerView.ViewHolder {
    TextView tvContent;

    ViewHolderEventTypes(View itemView) {
      super(itemView);

      itemView.setBackgroundColor(itemView.getResources().getColor(isStyleClear ? R.color.white : R.color.transparent));

      tvContent = (TextView) itemView.findViewById(R.id.tv_content);
    }

  }

  public interface OnRowSwitchListener {
    /**
     * Called with the new checked state, the switch, the holder's filter-switch list and the
     * item's medium as the tag.
     */
    void onItemClick(boolean selected, Switch switchView, List<Switch> filterSwitches, String tag);
  }

  public interface OnSubRowSwitchListener {
    /**
     * Called with the item's index, the new checked state and the filter switch.
     */
    void onItemClick(int index, boolean selected, Switch filterSwitch);
  }

}
