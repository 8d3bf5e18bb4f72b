/*
 * Displays an error message in a dark alert dialog over a translucent window and offers to hand it
 * to an email client. Callers start it through launch, which stores the text in the message extra;
 * onCreate reads it back, logs it, builds the dialog, and finishes the activity once the dialog is
 * dismissed.
 */
package com.prinero.auvilink.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.prinero.auvilink.utils.AppLog;

/**
 * 异常处理Activity
 */

public class CrashActivity extends Activity {
    /**
     * NEW_TASK is set so a non-Activity context, such as an application context, can start this
     * screen.
     */
    public static void launch(Context activity, String msg) {
        Intent intent = new Intent(activity, CrashActivity.class);
        intent.putExtra("message", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Picks the dialog theme by API level: device default dark from 14, holo dark from 11 to 13,
     * otherwise the plain builder.
     */
    private AlertDialog.Builder newAlertDialogBuilder() {
        if (android.os.Build.VERSION.SDK_INT >= 14)
            return new AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        else if (android.os.Build.VERSION.SDK_INT >= 11)
            return new AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_DARK);
        else
            return new AlertDialog.Builder(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);

        // msg is final so the click listener below can use it as the email body.
        final String msg = getIntent().getStringExtra("message");
        AppLog.e("CrashActivity---Error", msg);
        AlertDialog dialog = newAlertDialogBuilder().setTitle("错误提示").setMessage(msg)
                .setPositiveButton("", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens a chooser for apps that accept message/rfc822
                        // sends, prefilled with recipient, subject and the error text.
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);    //用来发送给第三方
                        i.setType("message/rfc822"); // 设置为邮件格式
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash-report@mail.example"});  //设置收件人的账号
                        i.putExtra(Intent.EXTRA_SUBJECT, "Plane 安卓客户端错误报告"); // 主题
                        i.putExtra(Intent.EXTRA_TEXT, msg); // 正文
                        startActivity(Intent.createChooser(i, "发送错误信息"));
                    }
                }).setNegativeButton("", null).create();
        // Finishing on dismiss keeps the translucent activity from lingering after the dialog is
        // closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
