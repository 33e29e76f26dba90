/*
 * Lists agreement entries as single-line rows of item_agreement, each reading a fixed label
 * followed by the entry's serial number. Like the other adapters, the constructor and setDatas
 * store a new empty list when given null or an empty one, and getView reuses the ViewHolder tag of
 * recycled rows.
 */
package com.peldania.peldania.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.my.bean.ContactsBean;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ContactsBean.dataEntity> datas;

    public List<ContactsBean.dataEntity> getDatas() {
        return datas;
    }

    /**
     * An empty list is replaced as well, so later additions to the caller's list never reach this
     * adapter.
     */
    public void setDatas(List<ContactsBean.dataEntity> datas) {
        if (datas != null && datas.size() > 0) {
            this.datas = datas;
        } else {
            this.datas = new ArrayList<>();
        }
    }

    public ContactsAdapter(Context context, List<ContactsBean.dataEntity> datas) {
        if (datas != null && datas.size() > 0) {
            this.datas = datas;
        } else {
            this.datas = new ArrayList<>();
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_agreement, null);
            holder.contacts_tv = (TextView) convertView.findViewById(R.id.contactsid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: a serial number of 1001 gives the text 借款协议1001; a null serial number gives the
        // label followed by null.
        holder.contacts_tv.setText("借款协议" + datas.get(position).getSerialNo());

        return convertView;
    }

    class ViewHolder {
        TextView contacts_tv;
    }
}
