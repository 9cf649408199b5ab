/*
 * Builds a three-column photo grid in code, fills it from a background scan, lets the user tick
 * photos up to a limit, and returns the ticked paths. onCreate reads the theme, the limit and the
 * preselected paths from the launch intent. It hands the preselection to PhotoGridAdapter and
 * starts PhotoScanner with itself as the callback. The adapter reports each selection change
 * through onItemSelected, which redraws the count on the done button. That button sends the
 * adapter's selection back with RESULT_OK.
 */
package com.github.angads25.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.angads25.picture.adapters.PhotoGridAdapter;
import com.github.angads25.picture.cursors.PhotoScanner;
import com.github.angads25.picture.cursors.loadercallbacks.FileResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker opened by FilePickerBuilder: lists the photos of the public Pictures and DCIM
 * folders, lets up to the max count be ticked, and 完成 returns them in "SELECTED_PHOTOS".
 */
public class PhotoPickerActivity extends Activity implements FileResultCallback<String>,
        PickerManagerListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private int maxCount;
    private PhotoGridAdapter adapter;
    private Button btn_done;
    private TextView txt_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and before any view is built, or the
        // views keep the default theme; 0 means none was given.
        int theme = getIntent().getIntExtra(FilePickerBuilder.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(FilePickerBuilder.EXTRA_MAX_COUNT, 9);
        ArrayList<String> selected = getIntent().getStringArrayListExtra(FilePickerBuilder.KEY_SELECTED_PHOTOS);
        if (selected == null) {
            selected = new ArrayList<>();
        }
        int spacing = dp(2);
        // Cell side in pixels is the screen width less the two gaps between three columns, split
        // three ways. For a 1080 px wide screen at density 3, spacing is 6 and each cell is (1080
        // - 12) / 3 = 356.
        int size = (getResources().getDisplayMetrics().widthPixels - spacing * 2) / 3;
        adapter = new PhotoGridAdapter(this, selected, size, this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.rgb(51, 51, 51));
        bar.setPadding(dp(12), 0, dp(8), 0);
        TextView txt_title = new TextView(this);
        txt_title.setText("选择图片");
        txt_title.setTextColor(Color.WHITE);
        txt_title.setTextSize(18);
        bar.addView(txt_title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btn_done = new Button(this);
        btn_done.setOnClickListener(this);
        bar.addView(btn_done);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));

        FrameLayout content = new FrameLayout(this);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        content.addView(gridView);
        txt_empty = new TextView(this);
        txt_empty.setText("正在加载...");
        content.addView(txt_empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The grid shows this text while it has no items: the loading text until the scan returns,
        // then the not-found text if the scan returned nothing.
        gridView.setEmptyView(txt_empty);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
        // Shows the preselected count at once; it is redrawn after the scan drops paths that were
        // not found.
        onItemSelected(selected.size());
        PhotoScanner.scan(this);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void onResultCallback(List<String> files) {
        // Set before the photos arrive, so an empty result shows the not-found text instead of the
        // loading one.
        txt_empty.setText("没有找到图片");
        adapter.setPhotos(files);
    }

    @Override
    public void onItemSelected(int count) {
        btn_done.setText("完成(" + count + "/" + maxCount + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = adapter.getItem(position);
        // The limit only blocks adding, so a ticked photo can always be unticked. With the limit
        // at 9 and 9 ticked, tapping an unticked photo shows the toast, while tapping a ticked one
        // removes it.
        if (!adapter.isSelected(path) && adapter.getSelectedItemCount() >= maxCount) {
            Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            adapter.toggleSelection(path);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(FilePickerBuilder.KEY_SELECTED_PHOTOS, adapter.getSelectedPhotos());
        setResult(RESULT_OK, intent);
        finish();
    }
}
