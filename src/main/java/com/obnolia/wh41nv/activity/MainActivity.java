/*
 * Shows the signed-in user's name and phone on one screen. UserUtil.setUser must already hold a
 * phone that has a row in Realm, because onCreate looks that user up and reads it straight away.
 */
package com.obnolia.wh41nv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obnolia.wh41nv.R;
import com.obnolia.wh41nv.model.UserModel;
import com.obnolia.wh41nv.utils.UserUtil;

public class MainActivity extends AppCompatActivity {

    @BindView(R.id.tv_user)
    TextView tv_user;

    public static void jump(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding has to come after setContentView, because ButterKnife finds tv_user in the
        // layout that was just set.
        ButterKnife.bind(this);
        UserModel user = UserUtil.getUser();
        // Name and phone go on two lines, e.g. "测试\n13800000000", which is the text AccountsTest
        // reads back.
        tv_user.setText(user.getName() + "\n" + user.getPhone());
    }
}
