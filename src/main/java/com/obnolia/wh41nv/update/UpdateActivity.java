/*
 * Shows an update offer: jump packs the title, description, download URL, button colour and
 * background image URL into extras, and onCreate fills the views from them. The background image
 * loads on a worker thread and is applied on the UI thread. The button opens the download URL in
 * whatever app handles it.
 */
package com.obnolia.wh41nv.update;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obnolia.wh41nv.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateActivity extends AppCompatActivity {

    @BindView(R.id.root)
    LinearLayout root;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.des)
    TextView des;

    @BindView(R.id.download)
    Button download;

    public static void jump(Context context, String title, String des, String url, String color, String image_url) {
        Intent intent = new Intent(context, UpdateActivity.class);
        // NEW_TASK lets callers start this screen from a non-Activity context such as the
        // application, which Android otherwise refuses.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("des", des);
        intent.putExtra("url", url);
        intent.putExtra("color", color);
        intent.putExtra("image_url", image_url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        ButterKnife.bind(this);
        title.setText(getIntent().getStringExtra("title"));
        des.setText(getIntent().getStringExtra("des"));
        // The colour extra must be in a form Color.parseColor accepts, such as "#RRGGBB"; any
        // other value throws and the screen does not open.
        download.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("color")));
        loadBackground(getIntent().getStringExtra("image_url"));
    }

    private void loadBackground(final String image_url) {
        // This uses a plain thread because the blocking execute call may not run on the main
        // thread. Any failure, from the request through decoding, is only printed, and the layout
        // keeps its own background.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(image_url).build()).execute();
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    // Views may be changed only on the UI thread, so the decoded bitmap is handed
                    // back through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            root.setBackground(new BitmapDrawable(getResources(), bitmap));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @OnClick(R.id.download)
    public void onViewClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url"))));
    }
}
