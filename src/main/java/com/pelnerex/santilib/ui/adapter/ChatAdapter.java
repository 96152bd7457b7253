/*
 * Shows a JSONArray as a list with one text row per element. Each row joins the element's "title"
 * and "content" fields with a full-width colon. Rows reuse their TextView through a holder kept in
 * the view tag.
 */
package com.pelnerex.santilib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnerex.ai.commonlib.utils.StringUtil;
import com.pelnerex.santilib.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {
  public Context mContext;
  public JSONArray mLists;

  public ChatAdapter(Context context, JSONArray lists) {
    this.mContext = context;
    this.mLists = lists;
  }

  @Override public int getCount() {
    // A null array shows an empty list.
    return mLists == null ? 0 : mLists.length();
  }

  @Override public Object getItem(int position) {
    // Uses opt, so an index outside the array gives null instead of throwing.
    return mLists.opt(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    // A new row is inflated once and its TextView cached in the tag, so recycled rows skip
    // findViewById.
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.sdk_item_list_view, null);
      viewHolder = new ViewHolder();
      viewHolder.contentView = (TextView) convertView.findViewById(R.id.sdk_tv_content);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // Entries that are not objects give null and leave the row text empty.
    JSONObject json = mLists.optJSONObject(position);
    String title = null, content = null;
    if (json != null && json.has("title")) {
      title = json.optString("title");
    }
    if (json != null && json.has("content")) {
      content = json.optString("content");
    }
    // Text is only set when both fields are non-empty, so otherwise a recycled row is cleared
    // of its earlier text.
    viewHolder.contentView.setText("");
    if (!StringUtil.isNullOrEmpty(title) && !StringUtil.isNullOrEmpty(content)) {
      // Example: title "A" and content "B" are passed as a two-element array with "：" as
      // separator.
      String contentStr = StringUtil.append(new String[] { title, content }, "：");
      if (!StringUtil.isNullOrEmpty(contentStr)) {
        viewHolder.contentView.setText(contentStr);
      }
    }
    return convertView;
  }

  private class ViewHolder {
    public TextView contentView;
  }
}
