/*
 * Binds a list of bank-card entries to rows of an Android list, showing each card's bank name,
 * card number and an icon fetched over the network. The constructor and setDatas both swap a null
 * or empty list for a new empty ArrayList, so getCount, getItem and getView read the list without
 * null checks. getView inflates item_bank only when no recycled row is passed in, and keeps the
 * row's child views in a ViewHolder stored as the row's tag.
 */
package com.peldania.peldania.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.bean.BankCard;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class BankCardAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<BankCard.bankCardEntity> datas;

    public List<BankCard.bankCardEntity> getDatas() {
        return datas;
    }

    /**
     * Only the reference is swapped; the list on screen changes once notifyDataSetChanged is
     * called.
     */
    public void setDatas(List<BankCard.bankCardEntity> datas) {
        if (datas != null && datas.size() > 0) {
            this.datas = datas;
        } else {
            this.datas = new ArrayList<>();
        }
    }

    public BankCardAdapter(Context context, List<BankCard.bankCardEntity> datas) {
        if (datas != null && datas.size() > 0) {
            this.datas = datas;
        } else {
            this.datas = new ArrayList<>();
        }
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so an id follows the slot rather than the card when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_bank, null);
            holder.bankName = (TextView) convertView.findViewById(R.id.bankname);
            holder.bankIcon = (ImageView) convertView.findViewById(R.id.bankIcon);
            holder.bankEndNum = (TextView) convertView.findViewById(R.id.bcnum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        holder.bankName.setText(datas.get(position).getBankName());
        holder.bankEndNum.setText(datas.get(position).getCardNo());
        // The full image address is HttpUrl.HTTPService_outPort with the entry's image path
        // appended; xUtils loads it into the icon view.
        x.image().bind(holder.bankIcon, HttpUrl.HTTPService_outPort + datas.get(position).getImgUrl());
        return convertView;
    }

    /**
     * Cache of one row's child views, looked up once when the row is inflated so recycled rows
     * skip findViewById.
     */
    class ViewHolder {
        TextView bankName;
        ImageView bankIcon;
        TextView bankstate;
        TextView bankEndNum;


    }
}
