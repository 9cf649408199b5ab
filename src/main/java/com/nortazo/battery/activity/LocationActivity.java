/*
 * Gets a position for the user to confirm. getLocation first tries the last known fix of GPS and
 * then of network; if neither has one, it asks every enabled provider for updates. Whatever is
 * found goes through showLocation, which stores it in mLocation and prints it. The confirm button
 * returns mLocation as text extras with RESULT_OK, while the back area just closes the screen.
 */
package com.nortazo.battery.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.nortazo.battery.utils.AppManager;
import com.nortazo.battery.utils.ToastUtil;

/**
 * Reads the device's position (GPS, else network) and returns it to StationInfomationActivity as
 * the strings "mCurrentLat" and "mCurrentLon".
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_center;
    private FrameLayout frameback;
    private TextView txt_location;
    private Button btn_confirm;
    private LocationManager locationManager;
    private Location mLocation;

    /**
     * Takes the first fix from any provider and then unregisters itself. removeUpdates drops the
     * listener from every provider it was registered with, so later fixes are ignored.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
            locationManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        AppManager.getAppManager().addActivity(this);
        initView();
        getLocation();
    }

    private void initView() {
        txt_center = (TextView) findViewById(R.id.txt_center);
        txt_center.setText("获取位置");
        frameback = (FrameLayout) findViewById(R.id.frameback);
        frameback.setOnClickListener(this);
        txt_location = (TextView) findViewById(R.id.txt_location);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    private void getLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        Location location = null;
        try {
            // 先取GPS，没有再取网络定位
            for (String provider : providers) {
                if (location == null && locationManager.isProviderEnabled(provider)) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
            if (location == null) {
                // 没有已知位置，等待新的定位
                for (String provider : providers) {
                    if (locationManager.isProviderEnabled(provider)) {
                        // A zero time and a zero distance ask for fixes as soon as they come; the
                        // listener stops after the first one.
                        locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                    }
                }
            }
        } catch (SecurityException e) {
            // Thrown when location permission is missing; any fix found before the throw is still
            // shown below.
            e.printStackTrace();
        }
        // Runs even while updates are pending, so the not-found text shows until the listener
        // delivers a fix.
        showLocation(location);
    }

    private void showLocation(Location location) {
        mLocation = location;
        if (location == null) {
            txt_location.setText("未获取到位置信息");
        } else {
            txt_location.setText("经度：" + location.getLongitude() + "\n纬度：" + location.getLatitude());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frameback:
                finish();
                break;
            case R.id.btn_confirm:
                if (mLocation == null) {
                    ToastUtil.show(LocationActivity.this, "未获取到位置信息");
                } else {
                    Intent intent = new Intent();
                    // Latitude and longitude are sent as decimal strings, not doubles.
                    intent.putExtra("mCurrentLat", "" + mLocation.getLatitude());
                    intent.putExtra("mCurrentLon", "" + mLocation.getLongitude());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener if no fix ever arrived; removing a listener that was already
        // removed has no effect.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
}
