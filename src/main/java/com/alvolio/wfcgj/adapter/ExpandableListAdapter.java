package com.alvolio.wfcgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One group row per item, with the children built from the same item. Rows are filled by
 * groupView and childView, which get the row's holder to keep their views in; a null list shows
 * no rows. One child per group unless getChildrenCount is overridden.
 */
public abstract class ExpandableListAdapter<T> extends BaseExpandableListAdapter {

    private Context mContext;
    private List<T> mData;
    private int mGroupLayoutId;
    private int mChildLayoutId;

    public ExpandableListAdapter(Context context, List<T> data, int groupLayoutId, int childLayoutId) {
        mContext = context;
        mData = data;
        mGroupLayoutId = groupLayoutId;
        mChildLayoutId = childLayoutId;
    }

    public void setData(List<T> data) {
        mData = data;
    }

    @Override
    public int getGroupCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public T getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    /**
     * A child shows part of its group's item, so it is that item.
     */
    @Override
    public T getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mGroupLayoutId, parent, false);
            holder = new GroupViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        groupView(groupPosition, holder, convertView, getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mChildLayoutId, parent, false);
            holder = new ChildViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        childView(groupPosition, childPosition, isLastChild, holder, convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public abstract void groupView(int groupPosition, GroupViewHolder holder, View convertView, T groupItem);

    public abstract void childView(int groupPosition, int childPosition, boolean isLastChild, ChildViewHolder holder, View convertView, T item);

    public static class GroupViewHolder {
        public ImageView icon;
        public TextView feedback;
        public TextView time;
    }

    public static class ChildViewHolder {
        public ImageView icon;
        public TextView response;
        public TextView time;
    }
}
