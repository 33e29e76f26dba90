/*
 * Binds each progress record to a row of the item_timer_line layout, reusing the recycled row when
 * the list supplies one and filling its time, sum and remark text views.
 */
package com.peldania.peldania.money.JinDuChaXun;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.main.adapter.SDBaseAdapter;
import com.peldania.peldania.main.adapter.ViewHolder;

import java.util.List;

/**
 * 描述：创建NewDataAdapter适配器
 **/
public class NewDataAdapter extends SDBaseAdapter<DataBean.dataEntity> {

    public NewDataAdapter(List<DataBean.dataEntity> listModel, Activity activity) {

        super(listModel, activity);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, DataBean.dataEntity dataEntity) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_timer_line, parent, false);
        }

        TextView time_tv=ViewHolder.get(convertView,R.id.txt_date_time);
        TextView date_tv= ViewHolder.get(convertView,R.id.txt_date);
        TextView date_content_tv=ViewHolder.get(convertView,R.id.txt_date_content);
        // A null record leaves the texts untouched, so a recycled row keeps showing the values of
        // the record it held before.
        if (dataEntity!=null){
            time_tv.setText(dataEntity.getSubmitTime());
            date_tv.setText(dataEntity.getSum());
            date_content_tv.setText(dataEntity.getRemark());
        }
        return convertView;
    }

}
