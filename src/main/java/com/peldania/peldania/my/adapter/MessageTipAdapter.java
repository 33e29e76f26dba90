/*
 * Renders notice entries into item_messagetip rows with a date, title and content, relying on
 * SDBaseAdapter to hold the list and pass in the model for each position.
 */
package com.peldania.peldania.my.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.main.adapter.SDBaseAdapter;
import com.peldania.peldania.main.adapter.ViewHolder;
import com.peldania.peldania.my.bean.MessageTipBean;

import java.util.List;

/**
 * 公告
 */

public class MessageTipAdapter extends SDBaseAdapter<MessageTipBean.voList> {
    public MessageTipAdapter(List<MessageTipBean.voList> listModel, Activity activity) {
        super(listModel, activity);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, MessageTipBean.voList model) {
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false applies the row's layout parameters
            // without adding the row to the list.
            convertView = mInflater.inflate(R.layout.item_messagetip, parent, false);
        }

        TextView time_tv = ViewHolder.get(convertView, R.id.dateTime_tv);
        TextView title_tv = ViewHolder.get(convertView, R.id.title_tv);
        TextView content_tv = ViewHolder.get(convertView, R.id.content_tv);
        // When the model is null, a recycled row keeps the texts of its previous entry.
        if(model!=null){
            time_tv.setText(model.getDateTime());
            title_tv.setText(model.getTitle());
            content_tv.setText(model.getContent());
        }
        return convertView;
    }
}
