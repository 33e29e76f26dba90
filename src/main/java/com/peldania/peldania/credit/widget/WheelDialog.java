/*
 * Bottom-sheet picker with three linked wheels for province, city and district, built from the
 * ProvinceModel list given to setData. Choosing a province rebuilds the city wheel from that
 * province and resets it to the first city. Choosing a city rebuilds the district wheel and resets
 * it to the first district, and each step updates lastDistrict. Confirm closes the dialog and
 * passes lastDistrict to WheelDialogCallBack.sure; cancel or an outside tap closes it with no
 * callback.
 */
package com.peldania.peldania.credit.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.peldania.peldania.R;
import com.peldania.peldania.credit.widget.wheel.OnWheelScrollListener;
import com.peldania.peldania.credit.widget.wheel.WheelView2;
import com.peldania.peldania.credit.widget.wheel.adapters.AbstractWheelTextAdapter;
import com.peldania.peldania.main.ui.widget.model.CityModel;
import com.peldania.peldania.main.ui.widget.model.DistrictModel;
import com.peldania.peldania.main.ui.widget.model.ProvinceModel;

import java.util.List;

public class WheelDialog extends Dialog implements View.OnClickListener {
    private WheelView2 province, city,area;
    private Context context;
    private List<ProvinceModel> provinceList;
    /**
     * City list of the selected province, read by the city adapter on each call.
     */
    private List<CityModel> cityModelList;
    /**
     * District list of the selected city, read by the district adapter on each call.
     */
    private List<DistrictModel> districtList;
    WheelDialogCallBack callBack;
    /**
     * The district shown on the third wheel; it is updated by every changeDistrict call, and
     * confirm delivers it.
     */
    private DistrictModel lastDistrict;

    public WheelDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    public void setCallBack(WheelDialogCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Must be called before the first show, because onCreate calls changeProvince(0), which throws
     * on a null or empty list.
     */
    public void setData(List<ProvinceModel> provinceList){
        this.provinceList = provinceList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);//添加动画
        setContentView(R.layout.pop_item);
        province = (WheelView2) findViewById(R.id.id_province);
        city = (WheelView2) findViewById(R.id.id_city);
        area= (WheelView2) findViewById(R.id.id_district);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        province.setVisibleItems(7);
        city.setVisibleItems(7);
        area.setVisibleItems(7);
        // Province names come straight from provinceList, read afresh on each call.
        province.setViewAdapter(new AbstractWheelTextAdapter(context) {
            @Override
            protected CharSequence getItemText(int index) {
                return provinceList.get(index).getName();
            }

            @Override
            public int getItemsCount() {
                return provinceList == null ? 0 : provinceList.size();
            }
        });
        // Fills the city and district wheels for the first province before any scrolling. Example:
        // with provinces A and B, the city wheel shows A's cities at index 0, and lastDistrict
        // becomes the first district of A's first city.
        changeProvince(0);
        province.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView2 wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView2 wheel) {
                // Only the end of a scroll starts the cascade, so positions passed during a fling
                // do not rebuild the lower wheels.
                changeProvince(province.getCurrentItem());
            }
        });
        city.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView2 wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView2 wheel) {
                changeCity(city.getCurrentItem());
            }
        });
        area.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView2 wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView2 wheel) {
                changeDistrict(area.getCurrentItem());
            }
        });
    }
    /**
     * Replaces the city adapter and resets city and district to index 0, leaving the province
     * wheel where the caller put it. Each province needs at least one city, and its first city
     * needs at least one district, or get(0) throws.
     */
    private void changeProvince(int p) {
        cityModelList = provinceList.get(p).getCityList();
        city.setViewAdapter(new AbstractWheelTextAdapter(context) {
            @Override
            protected CharSequence getItemText(int index) {
                return  cityModelList.get(index).getName();
            }

            @Override
            public int getItemsCount() {
                return cityModelList == null ? 0 : cityModelList.size();
            }
        });
        changeCity(0);
    }

    /**
     * Called from changeProvince with 0 and from a finished city scroll with the wheel's own
     * index, so setCurrentItem(p) either resets the wheel or leaves it in place.
     */
    private void changeCity(int p) {
        districtList = cityModelList.get(p).getDistrictList();
        city.setCurrentItem(p);
        area.setViewAdapter(new AbstractWheelTextAdapter(context) {
            @Override
            protected CharSequence getItemText(int index) {
                return districtList.get(index).getName();
            }

            @Override
            public int getItemsCount() {
                return districtList == null ? 0 : districtList.size();
            }
        });
        changeDistrict(0);
    }

    /**
     * Example: scrolling the district wheel to index 3 sets lastDistrict to districtList.get(3),
     * the fourth district of the selected city.
     */
    private void changeDistrict(int p) {
        area.setCurrentItem(p);
        lastDistrict=districtList.get(p);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel closes the dialog without touching callBack or lastDistrict.
                dismiss();
                break;
            case R.id.confirm:
                // The dialog is dismissed first, then the callback receives lastDistrict; callBack
                // must be set before confirm is pressed.
                dismiss();
                callBack.sure(lastDistrict);
                break;
        }
    }


    public interface WheelDialogCallBack {
        void sure(DistrictModel districtModel);
    }
}
