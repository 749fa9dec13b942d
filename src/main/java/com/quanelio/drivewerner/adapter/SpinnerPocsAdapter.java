/*
 * Feeds an array of MessagePoc entries to a spinner and shows each entry's description in the
 * row_spinner_item layout, both in the closed spinner and in its drop-down list. Both view methods
 * reuse convertView and keep its TextView in a tag holder, so lookups happen only when a view is
 * first inflated.
 */
package com.quanelio.drivewerner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.messages.MessagePoc;

public class SpinnerPocsAdapter extends ArrayAdapter<MessagePoc> {
  private Context context;
  private MessagePoc[] values;
  public SpinnerPocsAdapter(Context context, int textViewResourceId, MessagePoc[] values) {
    super(context, textViewResourceId, values);
    this.context = context;
    this.values = values;
  }
  /**
   * Count and item lookups read the array given to the constructor, and an item's id is simply its
   * position.
   */
  public int getCount(){
    return values.length;
  }
  public MessagePoc getItem(int position){
    return values[position];
  }
  public long getItemId(int position){
    return position;
  }
  // This is for the "passive" state of the spinner
@Override
  public View getView (int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A recycled view already carries its holder in its tag, so only a newly inflated view needs
    // findViewById.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.row_spinner_item, null, false);
      holder.tvText = (TextView) convertView.findViewById(R.id.text);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
  holder.tvText.setText(values[position].getDescription());
  return convertView;
  }
  
  // And here is when the "chooser" is popped up
  // Normally is the same view, but you can customize it if you want
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.row_spinner_item, null, false);
      holder.tvText = (TextView) convertView.findViewById(R.id.text);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.tvText.setText(values[position].getDescription());
    return convertView;
  }

  class ViewHolder {
    TextView tvText;
  }
}
