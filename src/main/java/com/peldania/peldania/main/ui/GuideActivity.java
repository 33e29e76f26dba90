/*
 * Shows a three-image introductory pager before the home screen. The use button appears only on
 * the last page. Tapping it stores false under "flag" in the "firstused" preferences, opens
 * HomeActivity and closes this screen. On the last page a leftward swipe triggers the same button
 * click, so swiping past the end also leaves the guide.
 */
package com.peldania.peldania.main.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.main.adapter.GuidePagerAdapter;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.my.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseStatisticActivity{
	private String TAG=getClass().getSimpleName();
	private ViewPager vpContent;
	private TextView btnUse;
	/**
	 * Page images in display order; the last index decides when the use button is shown.
	 */
	private int[] bitmaps={R.mipmap.welcome1,R.mipmap.welcome2,R.mipmap.welcome3};
	private int currentPage;
	private GestureDetector gestureDetector;
	private float oldX;
	private void initViews() {
		vpContent=(ViewPager) findViewById(R.id.guide_content_vp);
		btnUse=(TextView) findViewById(R.id.guide_content_btn);
	}
	private void initEvent() {
		//覆盖滑动监听器
		vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if (position==bitmaps.length-1) {
					btnUse.setVisibility(View.VISIBLE);
				}else {
					btnUse.setVisibility(View.GONE);
				}
				// The touch listener reads currentPage, and it acts only when this equals 2.
				currentPage=position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		//立即使用点击事件，跳转到首页并进入主页
		btnUse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//存储状态
				SharedPreferences sp=getSharedPreferences("firstused", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("flag", false);
				// commit writes synchronously, so the flag is saved before the home screen starts.
				editor.commit();
				//跳转到主页
				startActivity(new Intent(GuideActivity.this, HomeActivity.class));
				finish();
			}
		});
	}
	private void initData() {
		List<ImageView> imageViews=new ArrayList<ImageView>();
		for (int i = 0; i < bitmaps.length; i++) {
			ImageView imageView=new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(bitmaps[i]);
			imageViews.add(imageView);
		}
		GuidePagerAdapter adapter=new GuidePagerAdapter(imageViews);
		vpContent.setAdapter(adapter);
		
		vpContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The literal 2 is the last page only while bitmaps has exactly three entries.
				if (currentPage==2) {
					Utils.printLogi(TAG, "onTouch currentPage-->"+currentPage);
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:// 按下
							// Start x of the gesture, compared against the release x on ACTION_UP.
							oldX = event.getX();
							Utils.printLogi(TAG, "onTouch  oldX-->"+oldX);
		
							break;
		
						case MotionEvent.ACTION_UP:// 抬起
							// 记录按下后抬起的坐标
							float x = event.getX();
		
							Utils.printLogi(TAG, "onTouch x-->"+x);
							// 判断是否向左滑屏
							if (oldX > x) {
								Utils.printLogi(TAG, "onTouch-->oldX>x");
								btnUse.performClick();
		
								return true;
							}
		
							break;
		
						default:
							break;
					}
				}
				// Every other event, including all events on earlier pages, goes to the pager so
				// normal paging still works.
				return vpContent.onTouchEvent(event);
			}
	    });
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Views must be found before the listeners and the adapter are attached to them.
		initViews();
		initEvent();
		initData();
	}
	

}
