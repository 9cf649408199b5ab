/*
 * Shows one battery's information in two swipeable tabs, "details" and "life cycle", under a
 * MagicIndicator tab strip. The battery data is not fetched here. The "result" extra holds a JSON
 * reply whose "data" object is parsed into the public field myLinkValue, and its batteryId is read
 * out; batteryCode comes straight from the intent. onCreate builds the pager and fragments first,
 * then parses the data, then binds the tab strip to the pager. The back frame closes the screen.
 */
package com.nortazo.battery.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.nortazo.battery.fragment.DetailsInfoFragment;
import com.nortazo.battery.fragment.LifeCycleFragment;
import com.nortazo.battery.utils.AppManager;
import com.nortazo.battery.view.ColorFlipPagerTitleView;
import com.nortazo.battery.view.ViewPagerAdapter;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class RepairBatteryActivity extends BaseActivity implements View.OnClickListener{

    private TextView txt_center;
    private FrameLayout frameback;
    private ViewPager viewPager;
    private String result;
    /**
     * Tab titles, listed in the same order as fragmentList, so index 0 is the details fragment and
     * index 1 the life-cycle fragment.
     */
    private static final String[] CHANNELS = new String[]{"详细信息", "生命周期"};
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private List<Fragment> fragmentList;
    private DetailsInfoFragment detailsInfoFragment;
    private LifeCycleFragment lifeCycleFragment;
    /**
     * Replaced by the parsed "data" object in getRepairBattery; until then it holds the empty map
     * made in initView.
     */
    public LinkedTreeMap<String ,Object> myLinkValue = null;
    public String batteryCode;
    /**
     * Stays 0 until getRepairBattery reads it from the parsed data.
     */
    public int batteryId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairbattery);
        AppManager.getAppManager().addActivity(this);
        // Expected to be a JSON string with a "data" object; getRepairBattery parses it.
        result = getIntent().getStringExtra("result");
        batteryCode = getIntent().getStringExtra("batteryCode");
        initView();
        getRepairBattery();
        // Runs after initView has set the pager's adapter, because the strip is bound to that
        // pager.
        initMagicIndicator7();
    }

    private void initView() {
        txt_center=(TextView)findViewById(R.id.txt_center);
        txt_center.setText("修复电池");
        viewPager=(ViewPager)findViewById(R.id.viewPager);
        fragmentList=new ArrayList<>();
        detailsInfoFragment=new DetailsInfoFragment();
        lifeCycleFragment=new LifeCycleFragment();

        frameback=(FrameLayout)findViewById(R.id.frameback);
        frameback.setOnClickListener(this);

        fragmentList.add(detailsInfoFragment);
        fragmentList.add(lifeCycleFragment);

        ViewPagerAdapter viewPagerAdapter=new ViewPagerAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch(position){
                    case 0:
                        break;
                    case 1:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Placeholder so the field is non-null before getRepairBattery, which runs next in
        // onCreate and overwrites it.
        myLinkValue = new LinkedTreeMap<>();
    }

    private void initMagicIndicator7() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator7);
        magicIndicator.setBackgroundColor(Color.parseColor("#ffffff"));
        CommonNavigator commonNavigator7 = new CommonNavigator(this);
        // Adjust mode spreads the two titles across the strip's full width instead of letting it
        // scroll.
        commonNavigator7.setAdjustMode(true);
        commonNavigator7.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count comes from the title list, which has to stay the same length as
                // fragmentList or tabs and pages stop matching.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                // The normal and selected colours are the same, so selection is shown only by the
                // indicator line.
                simplePagerTitleView.setNormalColor(Color.parseColor("#438eb9"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#438eb9"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager; ViewPagerHelper then keeps the strip in
                        // step.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // In exact mode the line keeps the fixed 25dp width set below instead of matching
                // the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 25));
                indicator.setRoundRadius(UIUtil.dip2px(context, 1));
                // An accelerating start and a decelerating end, with factor 2, make the line
                // stretch and then catch up while swiping.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#438eb9"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator7);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private  void getRepairBattery(){
        Gson gson = new Gson();
        // Gson maps the reply to HashMap, turning nested objects into LinkedTreeMap and numbers
        // into Double.
        HashMap<String, Object> stringMap = gson.fromJson(result, HashMap.class);
        myLinkValue = (LinkedTreeMap<String, Object>) stringMap.get("data");
        // The number arrives as Double, so it is unboxed and narrowed; for example 17.0 becomes
        // 17.
        batteryId = (int)(double)(Double)myLinkValue.get("batteryId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.frameback:
                finish();
                break;
        }
    }
}
