/*
 * Lists text rows of two kinds, plain items and section headers, in the order they are added.
 * Headers are marked by keeping their positions in a sorted set, and getItemViewType reads that
 * set so the list keeps separate layouts and recycled views for each kind. Each add refreshes the
 * list at once.
 */
package com.ralrobex.champions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrobex.champions.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class SensorListAdapter extends BaseAdapter {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_HEADER = 1;
        private ArrayList<String> mData = new ArrayList<>();
        private LayoutInflater mInflater;
        /**
         * Positions of header rows. These stay valid because items are only appended, so a stored
         * index never shifts.
         */
        private TreeSet<Integer> sectionHeader = new TreeSet<>();

        public SensorListAdapter(Context context) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final String item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        public void addSectionHeaderItem(final String item) {
            mData.add(item);
            // The header's index is its position after appending, for example 0 when it is added
            // to an empty list.
            sectionHeader.add(mData.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return sectionHeader.contains(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Two types are reported so that a recycled view passed to getView always has the same
            // layout and holder kind as the requested position.
            return 2;
        }

        @Override
        public int getCount() {return mData.size();}

        @Override
        public String getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            int type = getItemViewType(position);
            // A holder is built once per inflated layout; both kinds only set text, but they read
            // it from different text view ids.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case TYPE_ITEM:
                        convertView = mInflater.inflate(R.layout.senosr_list_item, null);
                        holder.textView = (TextView)convertView.findViewById(R.id.txtName);
                        break;
                    case TYPE_HEADER:
                        convertView = mInflater.inflate(R.layout.header_item, null);
                        holder.textView = (TextView)convertView.findViewById(R.id.textSeparator);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            switch (type) {
                case TYPE_ITEM:
                    holder.textView.setText(mData.get(position));
                    break;
                case TYPE_HEADER:
                    holder.textView.setText(mData.get(position));
                    break;
            }
            return convertView;
        }

        public static class ViewHolder {
            public TextView textView;
        }

    }
