/*
 * Collects a nickname for the phone that jump passed in and stores a new owner UserModel in Realm.
 * It then makes that phone the current user and moves on to MainActivity.
 */
package com.obnolia.wh41nv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obnolia.wh41nv.R;
import com.obnolia.wh41nv.model.UserModel;
import com.obnolia.wh41nv.utils.UserUtil;

import io.realm.Realm;

public class RegisterActivity extends AppCompatActivity {

    @BindView(R.id.edit_name)
    EditText edit_name;

    public static void jump(Context context, String phone) {
        // The phone travels as the "phone" extra, and onViewClicked reads it back when the user
        // registers.
        context.startActivity(new Intent(context, RegisterActivity.class).putExtra("phone", phone));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
    }

    /**
     * 注册
     */
    @OnClick(R.id.btn_register)
    public void onViewClicked() {
        String name = edit_name.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces counts as empty; that case shows a
        // toast and returns before any Realm write or navigation.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        String phone = getIntent().getStringExtra("phone");
        Realm mRealm = Realm.getDefaultInstance();
        // Each call creates a new row. Registering the same phone twice leaves two rows, and
        // UserUtil.getUser returns whichever one findFirst yields.
        mRealm.beginTransaction();
        UserModel user = mRealm.createObject(UserModel.class);
        user.setPhone(phone);
        user.setName(name);
        user.setOwner(true);
        mRealm.commitTransaction();
        // The commit comes before setUser and jump, so MainActivity's query by phone can see the
        // new row. Calling finish keeps the back button from returning here.
        UserUtil.setUser(phone);
        MainActivity.jump(this);
        finish();
    }
}
