// Stand-in for the picture viewer screen (com.SuperKotlin.pictureviewer.ImagePagerActivity): a
// full-screen ViewPager over the PictureConfig's images (Glide loads local paths and URLs, with the
// placeholder), opened at its position, with an "n/total" label and a save button when asked.
// Tapping an image closes the screen.
package com.SuperKotlin.pictureviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends Activity {

    private static final String EXTRA_CONFIG = "picture_config";

    public static void startActivity(Context context, PictureConfig config) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        final PictureConfig config = (PictureConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        final List<String> list = config.listData != null ? config.listData : new ArrayList<String>();
        final RequestOptions options = new RequestOptions().placeholder(config.placeHolder).error(config.placeHolder);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        final ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                Glide.with(ImagePagerActivity.this).load(list.get(position)).apply(options).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(viewPager, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        if (config.isShowNumber) {
            final TextView txt_number = new TextView(this);
            txt_number.setTextColor(Color.WHITE);
            txt_number.setTextSize(16);
            txt_number.setPadding(pad, pad, pad, pad);
            root.addView(txt_number, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    txt_number.setText((position + 1) + "/" + list.size());
                }
            });
            viewPager.setCurrentItem(config.position, false);
            txt_number.setText((viewPager.getCurrentItem() + 1) + "/" + list.size());
        } else {
            viewPager.setCurrentItem(config.position, false);
        }

        if (config.needDownload) {
            TextView txt_save = new TextView(this);
            txt_save.setText("保存");
            txt_save.setTextColor(Color.WHITE);
            txt_save.setTextSize(16);
            txt_save.setPadding(pad, pad, pad, pad);
            txt_save.setOnClickListener(v -> {
                if (!list.isEmpty()) {
                    save(list.get(viewPager.getCurrentItem()));
                }
            });
            root.addView(txt_save, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        }
        setContentView(root);
    }

    /** Copies the image Glide fetched for source into the public Pictures folder. */
    private void save(final String source) {
        final Context app = getApplicationContext();
        new Thread(() -> {
            String message;
            try {
                File cached = Glide.with(app).asFile().load(source).submit().get();
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = new FileInputStream(cached); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                message = "图片已保存到" + file.getAbsolutePath();
            } catch (Exception e) {
                message = "保存失败";
            }
            final String text = message;
            runOnUiThread(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
        }).start();
    }
}
