/*
 * Collects a student's identity, school, degree, enrollment date, location and bank card, saving
 * each field as soon as it is set, and posts them all to the server before opening
 * LianXiRenRenZhengActivity2. onCreate starts a background license fetch for the ID scanner, binds
 * the views, restores saved values through SharedUtil, and fires two asynchronous GETs whose
 * results (provinceModelList, banks and strings) feed the school and bank pickers, so those
 * pickers work only once the responses arrive. Card scans come back through onActivityResult: a
 * bank scan fills the card number, while an ID scan goes to a recognition endpoint that fills
 * name, ID number and registry address and shows or hides the submit button by age. Both scans
 * upload their image on a QiniuThread and record the resulting address in SharedUtil. Location is
 * read per tap from a lazily created LocationClient that stops itself after the first non-null
 * result.
 */
package com.peldania.peldania.credit.ShenFenRenZhen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldania.peldania.R;
import com.peldania.peldania.credit.LianXiRenRenZhen.LianXiRenRenZhengActivity2;
import com.peldania.peldania.credit.util.BankInfo;
import com.peldania.peldania.credit.util.QiniuThread;
import com.peldania.peldania.credit.widget.WheelDialog;
import com.peldania.peldania.credit.widget.WheelDialog2;
import com.peldania.peldania.credit.widget.WheelDialog3;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.ui.widget.model.CityModel;
import com.peldania.peldania.main.ui.widget.model.DistrictModel;
import com.peldania.peldania.main.ui.widget.model.ProvinceModel;
import com.peldania.peldania.main.utils.FileUtil;
import com.peldania.peldania.main.utils.LogUtil;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.main.utils.SharedUtil;
import com.megvii.demo.BankCardScanActivity;
import com.megvii.id.IDCardScanActivity;
import com.megvii.id.util.Util;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.nostra13.universalimageloader.utils.L;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 身份认证信息界面 2
 */
public class ShenFenRenzhengActivity2 extends BaseStatisticActivity implements
        OnClickListener {
    /**
     * 打开银行卡扫描的requestCode
     */
    private static final int INTO_BANK = 100;
    /**
     * 打开相机获取身份证的requestCode
     */
    private static final int INTO_ID_CARD = 101;

    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Despite the id name, this view shows the scanned real name and is read as realName on
     * submit; cardnumber holds the ID number.
     */
    private TextView shenfenyanzhen_id_card_tv;
    /**
     * EditText holding the bank card number; the bank scan fills it, the user can edit it, and its
     * text is what submit sends as bankCardNo.
     */
    private EditText shenfenyanzhen_bank_tv;
    private TextView shenfenyanzhen_school_name_tv;
    /**
     * Shows the enrollment date as year-month-day with a 1-based month; its text is sent as
     * enterDate on submit.
     */
    private TextView shenfenyanzhen_admission_date_tv;
    private TextView shenfenyanzhen_location_tv;
    /**
     * Made visible and enabled when the scanned ID passes the age check, and hidden and disabled
     * when it fails.
     */
    private Button shenfenyanzhen_submit_btn;
    /**
     * Shown in place of the submit button when the age check fails; it is registered for clicks,
     * but onClick has no case for its id, so tapping it does nothing.
     */
    private Button shenfenyanzhen_submit_btn1;
    private TextView shenfenyanzhen_record_tv;
    private TextView shenfenyanzhen_xueleiliebie_tv;
    /**
     * Shows the ID number from the recognition result; its text is sent as idCardNo.
     */
    private TextView cardnumber;
    /**
     * Shows the bank chosen in the bank picker; this text, not the bankName field, is what submit
     * sends as bankName.
     */
    private TextView yinghangmingch_admission_date_tv;
    /**
     * 申请人所在学校的省份名称
     */
    private List<ProvinceModel> provinceModelList = new ArrayList<>();
    /**
     * Province names mirrored from provinceModelList in the same order, rebuilt as schools are
     * parsed.
     */
    String[] mProvinceDatas;
    /**
     * 年月日
     */
    int mYear;
    /**
     * Holds a 0-based month while seeding the date picker, and a 1-based month after the user
     * picks a date.
     */
    int mMonth;
    int mDay;
    /**
     * Bank name derived from the scanned card number through BankInfo and persisted under
     * KEY_BANK_NAME; the submit branch declares a local of the same name and sends that instead.
     */
    private String bankName;
    /**
     * 注册地址
     */
    private String registryAddress;
    /**
     * 学校id
     */
    private String schoolId;

    /**
     * 该学生的 学历类别
     */
    private int categoryType;

    /**
     * 该学生的学历
     */
    private int recordType;
    /**
     * 网络连接成功 message msg.what
     */
    private static final int AUTHENTICATION_SUCCESS_MSG = 1;
    /**
     * 网络连接失败 message msg.what
     */
    private static final int AUTHENTICATION_FAIL_MSG = 2;
    /**
     * Device id from the scanner's Util, passed to the background license fetch.
     */
    private String uuid;
    private ImageView more_back;
    private Context context;
    /**
     * SharedUtil keys under which each form field is saved when set, so init can restore a partly
     * filled form when the screen is reopened.
     */
    private static final String KEY_NAME = "keyName";
    private static final String KEY_BANK_NUM = "keyBankNum";
    private static final String KEY_BANK_NAME = "keyBankName";
    private static final String KEY_SCHOOL_ID = "keySchoolId";
    private static final String KEY_SCHOOL_NAME = "keySchoolName";
    private static final String KEY_ENTER_DATA = "keyEnterData";
    private static final String KEY_ADDRESS = "keyAddress";
    private static final String KEY_REGIST_ADD = "keyRegistAdd";
    private static final String KEY_ID_CARD_NUM = "keyIdCardNum";
    private static final String KEY_DEGREE_NAME = "keyDegreeName";
    private static final String KEY_DEGREE_TYPE = "keyDegreeType";
    private static final String KEY_DEGREE_LB_TYPE = "keyDegreeLBType";
    private static final String KEY_DEGREELB_NAME = "keyDegreeLBName";

    /**
     * Order matters: findView must run before init, which touches the views, and the two requests
     * come last so their callbacks find context and views already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basicinfo);
        // context is used by the license thread and by every callback, so it is assigned before
        // any of them start.
        context = this;
        idCardNetWorkWarranty();
        findView();
        init();
        requestData();
        requestBankCode();
    }

    /**
     * 获取全国所有大学信息
     */
    private void requestData() {
        // Builds a GET whose body parameters are only what Params.getParams puts into the
        // otherwise empty map; an encoding failure is printed and the request still goes out.
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.SchoolMessage);
        Map<String, String> bMap = new HashMap<String, String>();

        try {
            Params.getParams(bMap);
            for (String key : bMap.keySet()) {
                params.addBodyParameter(key, bMap.get(key));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("tag", "请求学校的params==" + params);
        x.http().get(params, new Callback.ProgressCallback<String>() {


            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(String result) {

                try {
                    Log.d(getClass().getSimpleName(), "result-->" + result);
                    // Expected shape: data maps each province name to an array of objects, each
                    // object maps a city name to an array of schools, and each school has name and
                    // id.
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws if success is missing, which lands in the JSONException
                    // catch and leaves the school list unchanged.
                    boolean success = jsonObject.getBoolean("success");
                    // When success is false only a toast appears; provinceModelList stays empty
                    // and the school picker refuses to open.
                    if (success) {
                        JSONObject js = jsonObject.getJSONObject("data");

                        Iterator<String> keys = js.keys();
                        while (keys.hasNext()) {
                            ProvinceModel provinceModel = new ProvinceModel();
                            String str = keys.next();
                            Log.e("result", "" + str);

                            // getJSONArray throws if a province value is not an array, which stops
                            // the parse in the catch below and keeps only the provinces added
                            // before it.
                            JSONArray jsonArray = js.getJSONArray(str);
                            provinceModel.setName(str);
                            // One city list per province; each array element is an object whose
                            // keys are city names, so a single element can contribute several
                            // cities.
                            List<CityModel> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject cityObject = jsonArray.getJSONObject(i);
                                Iterator<String> cityKeys = cityObject.keys();
                                while (cityKeys.hasNext()) {
                                    CityModel cityModel = new CityModel();
                                    // 市
                                    String cityStr = cityKeys.next();
                                    cityModel.setName(cityStr);
                                    Log.d("result", "city=" + cityStr);
                                    JSONArray jsCityArray = cityObject.getJSONArray(cityStr);
                                    List<DistrictModel> districtModelList = new ArrayList<>();
                                    // 大学
                                    for (int j = 0; j < jsCityArray.length(); j++) {

                                        JSONObject schoolJson = jsCityArray.getJSONObject(j);
                                        DistrictModel districtModel = new DistrictModel();
                                        districtModel.setName(schoolJson.getString("name"));
                                        // The school id is kept in the model's zipcode field; the
                                        // school picker callback reads it back as schoolId.
                                        districtModel.setZipcode(schoolJson.getString("id"));
                                        districtModelList.add(districtModel);
                                    }
                                    cityModel.setDistrictList(districtModelList);
                                    list.add(cityModel);
                                }

                                // The same list is set on every pass, so the province ends up
                                // holding cities from all elements; an empty array means this is
                                // never called for that province.
                                provinceModel.setCityList(list);
                            }


                            // Provinces are appended, so running requestData a second time would
                            // add every province again.
                            provinceModelList.add(provinceModel);

                            // Rebuilt after every province so that, once the loop ends,
                            // mProvinceDatas matches provinceModelList index for index.
                            mProvinceDatas = new String[provinceModelList.size()];
                            for (int m = 0; m < provinceModelList.size(); m++) {

                                mProvinceDatas[m] = provinceModelList.get(m).getName();
                            }
                        }


                    } else {
                        Toast.makeText(context, "获取学校信息错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only printed; provinceModelList stays empty and the school
                // picker shows its failure toast.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void findView() {
        // The casts assume activity_basicinfo declares these ids with these widget types; a
        // mismatch throws ClassCastException during onCreate.
        shenfenyanzhen_id_card_tv = (TextView) findViewById(R.id.shenfenyanzhen_id_card_tv);
        shenfenyanzhen_bank_tv = (EditText) findViewById(R.id.shenfenyanzhen_bank_tv);
        shenfenyanzhen_school_name_tv = (TextView) findViewById(R.id.shenfenyanzhen_school_name_tv);
        shenfenyanzhen_admission_date_tv = (TextView) findViewById(R.id.shenfenyanzhen_admission_date_tv);
        shenfenyanzhen_location_tv = (TextView) findViewById(R.id.shenfenyanzhen_location_tv);
        shenfenyanzhen_submit_btn = (Button) findViewById(R.id.shenfenyanzhen_submit_btn);
        shenfenyanzhen_submit_btn1 = (Button) findViewById(R.id.shenfenyanzhen_submit_btn1);
        cardnumber = (TextView) findViewById(R.id.cardnumber);
        shenfenyanzhen_record_tv = (TextView) findViewById(R.id.shenfenyanzhen_record_tv);
        shenfenyanzhen_xueleiliebie_tv = (TextView) findViewById(R.id.shenfenyanzhen_xueleiliebie_tv);
        yinghangmingch_admission_date_tv = (TextView) findViewById(R.id.yinghangmingch_admission_date_tv);
        more_back = (ImageView) findViewById(R.id.more_back);
    }

    private void init() {
        // Routes every interactive view to this activity; onClick dispatches on the view id.
        shenfenyanzhen_id_card_tv.setOnClickListener(this);
        shenfenyanzhen_bank_tv.setOnClickListener(this);
        shenfenyanzhen_school_name_tv.setOnClickListener(this);
        shenfenyanzhen_admission_date_tv.setOnClickListener(this);
        shenfenyanzhen_location_tv.setOnClickListener(this);
        shenfenyanzhen_submit_btn.setOnClickListener(this);
        shenfenyanzhen_submit_btn1.setOnClickListener(this);
        shenfenyanzhen_record_tv.setOnClickListener(this);
        more_back.setOnClickListener(this);
        shenfenyanzhen_xueleiliebie_tv.setOnClickListener(this);
        yinghangmingch_admission_date_tv.setOnClickListener(this);

        // Restores the saved form from SharedUtil using the keys written by the pickers, scans and
        // location listener.
        shenfenyanzhen_id_card_tv.setText(SharedUtil.getString(context, KEY_NAME));
        shenfenyanzhen_bank_tv.setText(SharedUtil.getString(context, KEY_BANK_NUM));
        shenfenyanzhen_school_name_tv.setText(SharedUtil.getString(context, KEY_SCHOOL_NAME));
        shenfenyanzhen_admission_date_tv.setText(SharedUtil.getString(context, KEY_ENTER_DATA));
        shenfenyanzhen_location_tv.setText(SharedUtil.getString(context, KEY_ADDRESS));
        cardnumber.setText(SharedUtil.getString(context, KEY_ID_CARD_NUM));
        shenfenyanzhen_record_tv.setText(SharedUtil.getString(context, KEY_DEGREE_NAME));

        // Values with no visible field are restored too, so a submit after reopening still sends
        // the saved school id, registry address and degree type.
        registryAddress = SharedUtil.getString(context, KEY_REGIST_ADD);
        schoolId = SharedUtil.getString(context, KEY_SCHOOL_ID);
        recordType = SharedUtil.getInt(context, KEY_DEGREE_TYPE);
        bankName = SharedUtil.getString(context, KEY_BANK_NAME);
        shenfenyanzhen_xueleiliebie_tv.setText(SharedUtil.getString(context, KEY_DEGREELB_NAME));
        categoryType = SharedUtil.getInt(context, KEY_DEGREE_LB_TYPE);
    }


    /**
     * 检查是否有照相权限
     *
     * @return true可以照相
     */
    @SuppressWarnings("deprecation")
    private boolean canUsedCamera() {
        // Probes by opening and releasing the camera; any failure, including a busy camera or a
        // null return from Camera.open making the next call throw, is reported as missing
        // permission with a toast.
        boolean canUse = false;

        try {
            Camera mCamera = Camera.open();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            canUse = true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有拍照权限，请检查是否开起相机权限", Toast.LENGTH_SHORT)
                    .show();
        }

        return canUse;
    }


    /**
     * 检查本地licence,没有则在网络重新下载
     */
    private void idCardNetWorkWarranty() {
        // The license fetch below is a blocking network call, so it runs on a plain new thread
        // rather than the UI thread.
        uuid = Util.getUUIDString(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The quality license manager is registered with the Manager before the network
                // fetch; a positive checkCachedLicense afterwards counts as success.
                Manager manager = new Manager(context);
                // idcardqualitylicence
                IDCardQualityLicenseManager idcardqualLic = new
                        IDCardQualityLicenseManager(context);
                manager.registerLicenseManager(idcardqualLic);
                // 取得授权文件
                manager.takeLicenseFromNetwork(uuid);

                if (idcardqualLic.checkCachedLicense() > 0) {
                    // Results go through mHandler because this runs off the UI thread; the handler
                    // only logs them, so a failed license does not disable the scan fields.
                    mHandler.sendEmptyMessage(AUTHENTICATION_SUCCESS_MSG);
                } else {
                    mHandler.sendEmptyMessage(AUTHENTICATION_FAIL_MSG);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_back:
                finish();
                break;
            // side 0 and isvertical are extras for IDCardScanActivity; its result comes back to
            // onActivityResult under INTO_ID_CARD.
            case R.id.shenfenyanzhen_id_card_tv:

                if (canUsedCamera()) {
                    Intent intent = new Intent(this, IDCardScanActivity.class);
                    intent.putExtra("side", 0);
                    intent.putExtra("isvertical", true);
                    startActivityForResult(intent, INTO_ID_CARD);
                }

                break;
            case R.id.shenfenyanzhen_bank_tv:
                if (canUsedCamera()) {
                    // The bank scan result comes back to onActivityResult under INTO_BANK.
                    startActivityForResult(new Intent(this, BankCardScanActivity.class), INTO_BANK);
                }
                break;
            case R.id.shenfenyanzhen_school_name_tv:
                // provinceModelList is filled asynchronously by requestData, so the picker opens
                // only after that response has been parsed.
                if (provinceModelList != null && !provinceModelList.isEmpty()) {

                    WheelDialog wheelDialog = new WheelDialog(context);
                    wheelDialog.setCallBack(new WheelDialog.WheelDialogCallBack() {
                        @Override
                        public void sure(DistrictModel districtModel) {
                            // schoolId is what submit checks and sends; name and id are persisted
                            // together so init restores them as a pair.
                            schoolId = districtModel.getZipcode();
                            shenfenyanzhen_school_name_tv.setText(districtModel.getName());
                            SharedUtil.putString(context, KEY_SCHOOL_NAME, districtModel.getName());

                            SharedUtil.putString(context, KEY_SCHOOL_ID, schoolId);
                        }
                    });
                    wheelDialog.setData(provinceModelList);
                    wheelDialog.show();


                    // The window width is set after show() so the dialog spans the full display
                    // width.
                    Display display = getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams lp = wheelDialog.getWindow()
                            .getAttributes();
                    lp.width = display.getWidth(); // 设置宽度
                    wheelDialog.getWindow().setAttributes(lp);
                } else {
                    Toast.makeText(context, "获取学校信息失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shenfenyanzhen_record_tv:
                // The chosen entry's type becomes recordType, sent on submit as degreeType; the
                // numbering of type comes from WheelDialog2.
                String[] string = new String[]{"专科", "本科", "硕士"};
                WheelDialog2 wheelDialog4 = new WheelDialog2(context, string);
                wheelDialog4.setCallBack(new WheelDialog2.WheelDialog2CallBack() {
                    @Override
                    public void onSelect(int type, String name) {
                        shenfenyanzhen_record_tv.setText(name);
                        recordType = type;
                        SharedUtil.putString(context, KEY_DEGREE_NAME, name);
                        SharedUtil.putInt(context, KEY_DEGREE_TYPE, recordType);

                    }
                });
                wheelDialog4.show();
                Display display4 = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp4 = wheelDialog4.getWindow()
                        .getAttributes();
                lp4.width = display4.getWidth(); // 设置宽度
                wheelDialog4.getWindow().setAttributes(lp4);
                break;
            case R.id.shenfenyanzhen_xueleiliebie_tv:

                // The selection is persisted as both a name and a type under the KEY_DEGREELB keys
                // so init restores both.
                WheelDialog3 wheelDialog3 = new WheelDialog3(context);
                wheelDialog3.setCallBack(new WheelDialog3.WheelDialog2CallBack() {
                    @Override
                    public void onSelect(int type, String name) {
                        shenfenyanzhen_xueleiliebie_tv.setText(name);
                        categoryType = type;

                        SharedUtil.putString(context, KEY_DEGREELB_NAME, name);
                        SharedUtil.putInt(context, KEY_DEGREE_LB_TYPE, categoryType);

                    }
                });

                wheelDialog3.show();


                Display display3 = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp3 = wheelDialog3.getWindow()
                        .getAttributes();
                lp3.width = display3.getWidth(); // 设置宽度
                wheelDialog3.getWindow().setAttributes(lp3);
                break;
            case R.id.shenfenyanzhen_admission_date_tv:
                // Today's date is written into the field before the picker opens, so a dismissed
                // picker still leaves today in the field; that value is persisted only once a date
                // is set.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                Date myDate = new Date();
                calendar.setTime(myDate);
                mYear = calendar.get(Calendar.YEAR); // 获取当前年份
                mMonth = calendar.get(Calendar.MONTH);// 获取当前月份
                mDay = calendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
                // Calendar.MONTH is zero-based, so shift it for display
                shenfenyanzhen_admission_date_tv.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);

                new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                mYear = year;
                                // DatePicker months are 0-based, so adding one gives the displayed
                                // month, e.g. monthOfYear 8 becomes 9 for September.
                                mMonth = monthOfYear + 1;
                                mDay = dayOfMonth;
                                shenfenyanzhen_admission_date_tv.setText(mYear + "-"
                                        + mMonth + "-" + mDay);
                                SharedUtil.putString(context, KEY_ENTER_DATA, shenfenyanzhen_admission_date_tv.getText().toString());
                            }
                        }, mYear, mMonth, mDay).show();

                break;
            case R.id.shenfenyanzhen_location_tv:
                // The client is built once and reused while it exists; the listener nulls it after
                // a result, so the next tap builds a fresh one.
                if (mLocClient == null) {
                    mLocClient = new LocationClient(this);
                    mLocClient.registerLocationListener(new LocationListener());
                    LocationClientOption option = new LocationClientOption();
                    option.setOpenGps(true);// 打开gps
                    option.setCoorType("bd09ll"); // 设置坐标类型
                    option.setIsNeedAddress(true);
                    // A 2000 ms scan span asks for repeated fixes, but the listener stops the
                    // client after the first non-null result, so each tap normally yields one
                    // address update.
                    int span = 2000;
                    option.setScanSpan(span);
                    mLocClient.setLocOption(option);
                }
                if (!mLocClient.isStarted()) {
                    mLocClient.start();
                }


                break;
            case R.id.yinghangmingch_admission_date_tv:
                // strings comes from requestBankCode; until that succeeds with a non-empty list
                // this tap does nothing.
                if (strings != null && strings.length != 0) {
                    WheelDialog2 wheelDialog2 = new WheelDialog2(context, strings);
                    wheelDialog2.setCallBack(new WheelDialog2.WheelDialog2CallBack() {
                        @Override
                        public void onSelect(int type, String name) {
                            yinghangmingch_admission_date_tv.setText(name);

                            // Matches the chosen name back to its code; with duplicate names the
                            // last match wins, and bankCode keeps its old value if nothing
                            // matches.
                            if (banks != null && banks.size() > 0) {
                                for (BankEntity bankEntity : banks) {
                                    if (bankEntity.getName().equals(name)) {
                                        bankCode = bankEntity.getCode();
                                    }
                                }
                            }


                        }
                    });
                    wheelDialog2.setWheelTitle("银行卡开户行");
                    wheelDialog2.show();
                    Display display2 = getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams lp2 = wheelDialog2.getWindow()
                            .getAttributes();
                    lp2.width = display2.getWidth(); // 设置宽度
                    wheelDialog2.getWindow().setAttributes(lp2);
                }


                break;
            case R.id.shenfenyanzhen_submit_btn:


                // Each required field is checked in turn and the first empty one stops the submit
                // with the same toast; registryAddress is not checked and is sent as it stands.
                String realName = shenfenyanzhen_id_card_tv.getText().toString();
                String idCardNo = cardnumber.getText().toString();
                String enterDate = shenfenyanzhen_admission_date_tv.getText().toString();
                String location = shenfenyanzhen_location_tv.getText().toString();
                String bankCardNo = shenfenyanzhen_bank_tv.getText().toString();
                // This local shadows the bankName field, so the picker's text, not the
                // scan-derived name, is what gets sent.
                String bankName = yinghangmingch_admission_date_tv.getText().toString();
                String recordText = shenfenyanzhen_record_tv.getText().toString();
                if (TextUtils.isEmpty(realName)) {
                    Toast.makeText(context, "请完善所有信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(idCardNo)) {
                    Toast.makeText(context, "请完善所有信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(enterDate)) {
                    Toast.makeText(context, "请完善所有信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(location)) {
                    Toast.makeText(context, "请完善所有信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(recordText)) {
                    Toast.makeText(context, "请完善所有信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(bankCardNo)) {
                    Toast.makeText(context, "请完善所有信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(bankName)) {
                    Toast.makeText(context, "请完善所有信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(schoolId)) {
                    Toast.makeText(context, "请完善所有信息", Toast.LENGTH_SHORT).show();
                    break;
                }

                RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.base);
                Map<String, String> bMap = new HashMap<String, String>();
                // Token, userId and phone are read from SharedUtil under the keys token, userId
                // and mobile.
                bMap.put("token", SharedUtil.getString(context, "token"));
                bMap.put("userId", SharedUtil.getString(context, "userId"));
                bMap.put("phone", SharedUtil.getString(context, "mobile"));
                bMap.put("realName", realName);
                bMap.put("idCardNo", idCardNo);
                bMap.put("schooleId", schoolId);
                bMap.put("degreeType", recordType + "");
                bMap.put("enterDate", enterDate);
                bMap.put("location", location);
                bMap.put("bankName", bankName);
                bMap.put("bankCardNo", bankCardNo);
                bMap.put("registryAddress", registryAddress);
                bMap.put("action", "4000_001");
                try {
                    // Params.getParams runs after every field is in the map, so whatever it adds
                    // or changes sees the full set; the loop then copies the map into body
                    // parameters.
                    Params.getParams(bMap);
                    for (String key : bMap.keySet()) {
                        params.addBodyParameter(key, bMap.get(key));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.e("tag", "提交认证基础信息params==" + params.getUri());
                x.http().post(params, new Callback.ProgressCallback<String>() {


                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(TAG, "提交认证基础信息result-->" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.getBoolean("success");
                            // On success the name and ID number are also saved under idCardName
                            // and idCardNo before opening LianXiRenRenZhengActivity2; finish is
                            // not called, so this screen stays on the back stack.
                            if (success) {
                                SharedUtil.putString(ShenFenRenzhengActivity2.this.context, "idCardName", shenfenyanzhen_id_card_tv.getText().toString());
                                SharedUtil.putString(ShenFenRenzhengActivity2.this.context, "idCardNo", cardnumber.getText().toString());
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        LianXiRenRenZhengActivity2.class);
                                startActivity(intent);
                            } else {
                                // A false success shows the incomplete-info toast whatever message
                                // the server returned.
                                Toast.makeText(context, "请完善所有信息", Toast.LENGTH_SHORT).show();

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Failures are only printed; the user gets no feedback and can tap submit
                        // again.
                        ex.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        cex.printStackTrace();
                    }

                    @Override
                    public void onFinished() {

                    }
                });


                break;

            default:
                break;
        }
    }

    /**
     * 处理扫描银行卡、身份证后的操作
     *
     * @param requestCode  requestCode
     * @param resultCode   resultCode
     * @param data         data intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bank branch: data is read only under RESULT_OK, so a cancelled scan with null data never
        // reaches these getters.
        if (requestCode == INTO_BANK && resultCode == Activity.RESULT_OK) {
            /**
             * 拿到银行卡照片的绝对路径
             */
            String bankImgPath = data.getStringExtra("filePath");
            String bankNum = data.getStringExtra("bankNum");
            String confidence = data.getStringExtra("confidence");
            shenfenyanzhen_bank_tv.setText(bankNum);
            // BankInfo.getNameOfBank derives the bank from the card number; the name and number
            // are persisted so init restores them.
            bankName = BankInfo.getNameOfBank(bankNum, 0);
            SharedUtil.putString(context, KEY_BANK_NAME, bankName);
            SharedUtil.putString(context, KEY_BANK_NUM, bankNum);
            LogUtil.d(TAG, "bankName-->" + bankName + "  confidence-->" + confidence);
            // QiniuThread uploads the raw image bytes, not the file path; its completion handler
            // runs when the upload finishes.
            byte[] imgBytes = data.getByteArrayExtra("imgBytes");
            QiniuThread qiniuThread = new QiniuThread(imgBytes, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    LogUtil.d(TAG, "key-->" + key + " responseInfo-->" + info + " response-->" + response);
                    // On status 200, bankImg stores the card number and the card number is in turn
                    // the key for the image address, so readers look up twice; on failure bankImg
                    // is cleared to an empty string.
                    if (info.statusCode == 200) {
                        String bankQiniuUrl = "http://img.imagehost.example/" + key;
                        SharedUtil.putString(context, "bankImg", bankNum);
                        SharedUtil.putString(context, bankNum, bankQiniuUrl);
                        LogUtil.d(TAG, "bankImgUrl-->" + bankQiniuUrl);
                    } else {
                        Log.d(TAG, "Qiniu上传失败错误-->" + info.error);
                        SharedUtil.putString(context, "bankImg", "");
                    }

                }
            });
            qiniuThread.start();
        }
        // This try covers only the ID branch; any exception while reading extras, saving files or
        // building the request, such as null data, shows the rescan toast.
        try {

            // A cancelled ID scan (INTO_ID_CARD without RESULT_OK) asks for a rescan.
            if (requestCode == INTO_ID_CARD && resultCode != Activity.RESULT_OK) {
                Toast.makeText(context, "请从新扫描身份证", Toast.LENGTH_SHORT).show();
            } else if (requestCode == INTO_ID_CARD && resultCode == Activity.RESULT_OK) {
                byte[] idcardImgData = data.getByteArrayExtra("idcardImg");
                byte[] portraitImg = data.getByteArrayExtra("portraitImg");
                // saveImageToDisk is given fixed names, so each scan writes to the same two names;
                // the portrait path is persisted under portraitImg.
                File file = FileUtil.saveImageToDisk(idcardImgData, "tempIdCardImg.jpg");
                File portraitFile = FileUtil.saveImageToDisk(portraitImg, "portraitImg.jpg");
                SharedUtil.putString(context, "portraitImg", portraitFile.toString());
                // Multipart POST sending the saved ID image file to the recognition endpoint, with
                // key credentials taken from HttpUrl.
                RequestParams requestParams = new RequestParams(HttpUrl.ID_CARD_API);
                requestParams.addBodyParameter("api_key", HttpUrl.ID_CARD_APP_KEY);
                requestParams.addBodyParameter("api_secret", HttpUrl.ID_CARD_SECRET);
                requestParams.addBodyParameter("image", file);
                requestParams.setMultipart(true);
                x.http().post(requestParams, new Callback.ProgressCallback<String>() {
                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optString yields an empty string for a missing field, so a response
                            // without recognised data still fills the views with blanks and
                            // persists them.
                            final String name = jsonObject.optString("name");
                            final String idCard = jsonObject.optString("id_card_number");
                            registryAddress = jsonObject.optString("address");

                            shenfenyanzhen_id_card_tv.setText(name);
                            cardnumber.setText(idCard);

                            // The age check runs only for 18-character ID numbers; for any other
                            // length the submit buttons keep whatever state they had.
                            if (idCard.length() == 18) {
                                // Characters 6 to 13 hold the birth date as yyyyMMdd, e.g.
                                // 20020301.
                                String birthdayStr = idCard.substring(6, 14);
                                int birthday = Integer.parseInt(birthdayStr);
                                Calendar calendar = Calendar.getInstance();
                                // now uses the same yyyyMMdd layout, e.g. 1 March 2020 gives
                                // 20200301.
                                int now = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                                        + calendar.get(Calendar.DATE);

                                // 按 yyyyMMdd 相减：满 18 周岁且未满 26 周岁
                                int age = now - birthday;
                                // Worked through: 20200301 - 20020301 = 180000 passes on the 18th
                                // birthday, 20200228 - 20020301 = 179927 fails the day before, and
                                // 20270301 - 20010301 = 260000 fails on the 26th birthday.
                                if (age >= 180000 && age < 260000) {
                                    Log.d(TAG, "符合年龄18到25");
                                    shenfenyanzhen_submit_btn1.setVisibility(View.GONE);
                                    shenfenyanzhen_submit_btn.setVisibility(View.VISIBLE);
                                    shenfenyanzhen_submit_btn.setEnabled(true);
                                } else {
                                    Log.d(TAG, "不符合年龄");
                                    // Non-cancelable dialog whose button only dismisses it; the
                                    // submit button is then hidden and disabled so this applicant
                                    // cannot submit.
                                    AlertDialog dialog = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("您的年龄与在校大学生不符，无法进行授信")
                                            .setCancelable(false)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).create();
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    shenfenyanzhen_submit_btn1.setVisibility(View.VISIBLE);
                                    shenfenyanzhen_submit_btn.setVisibility(View.GONE);
                                    shenfenyanzhen_submit_btn.setEnabled(false);
                                }

                            }
                            // Persisted whether or not the age check passed, under the same keys
                            // init reads on the next open.
                            SharedUtil.putString(context, KEY_REGIST_ADD, registryAddress);
                            SharedUtil.putString(context, KEY_ID_CARD_NUM, idCard);
                            SharedUtil.putString(context, KEY_NAME, name);

                            // Uploads the in-memory ID image bytes; storage mirrors the bank
                            // image, with idCardImg holding the ID number and the ID number keying
                            // the image address.
                            QiniuThread qiniuThread = new QiniuThread(idcardImgData, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    LogUtil.d(TAG, "key-->" + key + " responseInfo-->" + info + " response-->" + response);
                                    if (info.statusCode == 200) {
                                        String idCardQiniuUrl = "http://img.imagehost.example/" + key;
                                        SharedUtil.putString(context, "idCardImg", idCard);
                                        SharedUtil.putString(context, idCard, idCardQiniuUrl);
                                    } else {
                                        Log.d(TAG, "Qiniu上传失败错误-->" + info.error);
                                        SharedUtil.putString(context, "idCardImg", "");
                                    }

                                }
                            });
                            qiniuThread.start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network or server failure asks the user to retry; the views keep their
                        // previous values.
                        Toast.makeText(context, "身份证解析失败，请重试", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        cex.printStackTrace();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (Exception e) {
            Toast.makeText(context, "请从新扫描身份证", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so the client does not keep delivering to this listener after the
        // activity is gone.
        if(mLocClient != null){
            mLocClient.stop();
            mLocClient = null;
        }
        super.onDestroy();
    }

    /**
     * 百度地图定位监听
     */
    private class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result returns without stopping the client, so its 2000 ms scan keeps
            // delivering until a real result arrives.
            if (location == null) {
                return;
            }
            // mLocClient is null once onDestroy or an earlier callback has stopped it; any late
            // delivery is ignored here.
            if (mLocClient == null)
                return;
            String currentCity = location.getCity();
            // An empty city counts as a failed fix; the client is still stopped below, so the user
            // taps again to retry.
            if (TextUtils.isEmpty(currentCity)) {
                Toast.makeText(context,"定位失败",Toast.LENGTH_SHORT).show();
            } else {
                L.i(TAG, "定位成功：\ngetCity-->"
                        + currentCity
                        + "\ngetAddrStr-->"
                        + location.getAddrStr()
                        + "\ngetDistrict-->"
                        + location.getDistrict()
                        + "\ngetFloor-->"
                        + location.getFloor()
                        + "\ngetStreet-->"
                        + location.getStreet()
                        + "\ngetStreetNumber-->"
                        + location.getStreetNumber());
                // The address string is available because setIsNeedAddress(true) was requested;
                // the same text is persisted under KEY_ADDRESS and sent as location on submit.
                shenfenyanzhen_location_tv.setText(location.getAddrStr());
                SharedUtil.putString(context, KEY_ADDRESS, shenfenyanzhen_location_tv.getText().toString());
            }
            if (mLocClient != null && mLocClient.isStarted()) {
                mLocClient.stop();
                mLocClient = null;
            }
        }
    }

    /**
     * Created by the location tap and set back to null whenever it is stopped, by the listener or
     * by onDestroy.
     */
    LocationClient mLocClient;


    /**
     * Bank names for the bank picker, in the same order as banks; null until requestBankCode
     * succeeds with a non-empty list.
     */
    String[] strings;
    /**
     * Code of the last bank picked, found by matching the chosen name in banks.
     */
    String bankCode;

    /**
     * handler处理网络下载证书回调
     */
    Handler mHandler = new Handler() {
        // Created during construction on the main thread, so these messages from the license
        // thread are handled there; both outcomes are only logged.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AUTHENTICATION_SUCCESS_MSG) {
                LogUtil.d(TAG, "联网认证成功");
            } else if (msg.what == AUTHENTICATION_FAIL_MSG) {
                LogUtil.d(TAG, "联网认证失败");
            }
        }
    };

    /**
     * 银行信息
     */
    class BankEntity {
        /**
         * Gson fills name and code by field name from each element of voList.
         */
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * Bank list parsed by requestBankCode; each successful response replaces it.
     */
    List<BankEntity> banks;

    private void requestBankCode() {
        // GET for the selectable banks, sending userId and token plus whatever Params.getParams
        // adds; here the copy loop sits outside the try, so the map is copied even if getParams
        // throws.
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.banks);
        String userId = SharedUtil.getString(context, "userId");
        Map<String, String> bMap = new HashMap<String, String>();
        bMap.put("userId", userId);
        bMap.put("token", SharedUtil.getString(context,"token"));
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "pay bankcard params=" + params.getUri());
        x.http().get(params, new Callback.ProgressCallback<String>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(String result) {
                // An empty body is ignored without any message.
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.d("RepaymentBillPayActivity", "result-->" + result);
                    String jsonArray;
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean success = json.optBoolean("success", false);
                        if (success) {

                            // voList is read as a string and then parsed by Gson; a missing voList
                            // gives an empty string, Gson returns null, and strings keeps its
                            // previous value.
                            jsonArray = json.getJSONObject("data").optString("voList");
                            banks = new Gson().fromJson(jsonArray, new TypeToken<List<BankEntity>>() {
                            }.getType());
                            List<String> listKey = new ArrayList<>();
                            if (banks != null && banks.size() > 0) {
                                for (BankEntity entity : banks) {
                                    listKey.add(entity.getName());
                                }
                                // toArray keeps list order, so strings[i] names banks.get(i),
                                // which the bank picker relies on when matching by name.
                                strings = listKey.toArray(new String[]{});
                            }
                        } else {
                            // Shows the server's msg when success is false, with a fixed fallback
                            // when msg is absent.
                            String msg = json.optString("msg", "获取服务器数据失败");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only printed, leaving strings null and the bank picker inactive.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
