/*
 * Lets the user share a fixed promotional text and the app icon image to one of several social,
 * email and SMS platforms through ShareSDK. share first writes the icon to an image file with
 * createShareImage, then initializes the SDK and shows a full-width dialog. All of the dialog's
 * buttons go to one click listener. That listener builds share parameters for the chosen platform,
 * points the image path at Util.getShareFile, and closes the dialog after any button.
 */
package com.hs.weimob.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.hs.weimob.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享
 *
 */
public class ShareUtil {

    /**
     * context must be an Activity, because the dialog is sized with its window manager.
     */
    public static void share(final Activity context) {
        // Rewrites the image file on every call, before any share button can be pressed.
        createShareImage(context);
        // The SDK is initialized on every call, before the listener creates any Platform object.
        ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
        final Dialog shareDialog = new Dialog(context, R.style.Dialog_Share);
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_contentview, null);
        View.OnClickListener shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both stay null for cancel, so that case shares nothing and only reaches the
                // dismiss call.
                Platform mPlatform = null;
                Platform.ShareParams mShareParams = null;
                // Each case fills the fields that platform uses. The two Weibo cases and SMS send
                // text and image only. QQ and QZone add a title with a link and a site with a URL.
                // The three WeChat cases add a share type, title and URL. Email adds a title.
                switch (v.getId()) {
                    case R.id.shareview_cancel:

                        break;
                    case R.id.shareview_sinaweibo:
                        mPlatform = new SinaWeibo(context);
                        mShareParams = new Platform.ShareParams();
                        mShareParams.setText(context.getResources().getString(R.string.share_content));
                        mShareParams.setImagePath(Util.getShareFile());
                        // No action listener is set on the platform here, so the result of the
                        // share is not reported back to this code.
                        mPlatform.share(mShareParams);
                        break;
                    case R.id.shareview_tengxunweibo:
                        mPlatform = new TencentWeibo(context);
                        mShareParams = new Platform.ShareParams();
                        mShareParams.setText(context.getResources().getString(R.string.share_content));
                        mShareParams.setImagePath(Util.getShareFile());
                        mPlatform.share(mShareParams);
                        break;
                    case R.id.shareview_qq:
                        mPlatform = new QQ(context);
                        mShareParams = new Platform.ShareParams();
                        mShareParams.setTitle(context.getResources().getString(R.string.weimengfenxiang));
                        mShareParams.setTitleUrl("http://www.shareapp.example/");
                        mShareParams.setText(context.getResources().getString(R.string.share_content));
                        mShareParams.setSite(context.getResources().getString(R.string.weimob));
                        mShareParams.setSiteUrl("http://www.shareapp.example/");
                        mShareParams.setImagePath(Util.getShareFile());
                        mPlatform.share(mShareParams);
                        break;
                    case R.id.shareview_qzone:
                        mPlatform = new QZone(context);
                        mShareParams = new Platform.ShareParams();
                        mShareParams.setTitle(context.getResources().getString(R.string.weimengfenxiang));
                        mShareParams.setTitleUrl("http://www.shareapp.example/");
                        mShareParams.setText(context.getResources().getString(R.string.share_content));

                        mShareParams.setImagePath(Util.getShareFile());
                        mShareParams.setSite(context.getResources().getString(R.string.weimob));
                        mShareParams.setSiteUrl("http://www.shareapp.example/");
                        mPlatform.share(mShareParams);
                        break;
                    case R.id.shareview_weixin:
                        mPlatform = new Wechat(context);
                        mShareParams = new Platform.ShareParams();
                        // Share type 4 is passed as a raw number; the moments and favorites cases
                        // use the same value.
                        mShareParams.setShareType(4);
                        mShareParams.setTitle(context.getResources().getString(R.string.weimengfenxiang));
                        mShareParams.setText(context.getResources().getString(R.string.share_content));
                        mShareParams.setImagePath(Util.getShareFile());
                        mShareParams.setUrl("http://www.shareapp.example/");
                        mPlatform.share(mShareParams);
                        break;
                    case R.id.shareview_weixinpyq:
                        Platform wechat_pyq = new WechatMoments(context);
                        Platform.ShareParams wxpyq_ShareParams = new Platform.ShareParams();
                        wxpyq_ShareParams.setShareType(4);
                        wxpyq_ShareParams.setTitle(context.getResources().getString(R.string.weimengfenxiang));
                        wxpyq_ShareParams.setText(context.getResources().getString(R.string.share_content));
                        wxpyq_ShareParams.setImagePath(Util.getShareFile());
                        wxpyq_ShareParams.setUrl("http://www.shareapp.example/");
                        wechat_pyq.share(wxpyq_ShareParams);
                        break;
                    case R.id.shareview_weixinsc:
                        Platform wechat_sc = new WechatFavorite(context);
                        Platform.ShareParams wxsc_ShareParams = new Platform.ShareParams();
                        wxsc_ShareParams.setShareType(4);
                        wxsc_ShareParams.setTitle(context.getResources().getString(R.string.weimengfenxiang));
                        wxsc_ShareParams.setText(context.getResources().getString(R.string.share_content));
                        wxsc_ShareParams.setImagePath(Util.getShareFile());
                        wxsc_ShareParams.setUrl("http://www.shareapp.example/");
                        wechat_sc.share(wxsc_ShareParams);
                        break;

                    case R.id.shareview_email:
                        Platform email = new Email(context);
                        Platform.ShareParams emailShareParams = new Platform.ShareParams();
                        emailShareParams.setTitle(context.getResources().getString(R.string.weimengfenxiang));
                        emailShareParams.setText(context.getResources().getString(R.string.share_content));
                        emailShareParams.setImagePath(Util.getShareFile());
                        email.share(emailShareParams);
                        break;
                    case R.id.shareview_message:
                        Platform shortMessage = new ShortMessage(context);
                        Platform.ShareParams messageShareParams = new Platform.ShareParams();
                        messageShareParams.setText(context.getResources().getString(R.string.share_content));
                        messageShareParams.setImagePath(Util.getShareFile());
                        shortMessage.share(messageShareParams);
                        break;

                }
                // Runs after every button, including cancel, so the dialog closes as soon as a
                // share is started.
                shareDialog.dismiss();
            }
        };
        // The listener tells buttons apart by view id, so a new button needs both a line here and
        // a case in the switch.
        contentView.findViewById(R.id.shareview_cancel).setOnClickListener(shareListener);
        contentView.findViewById(R.id.shareview_sinaweibo).setOnClickListener(shareListener);
        contentView.findViewById(R.id.shareview_qq).setOnClickListener(shareListener);
        contentView.findViewById(R.id.shareview_qzone).setOnClickListener(shareListener);
        contentView.findViewById(R.id.shareview_weixin).setOnClickListener(shareListener);
        contentView.findViewById(R.id.shareview_weixinpyq).setOnClickListener(shareListener);
        contentView.findViewById(R.id.shareview_weixinsc).setOnClickListener(shareListener);
        contentView.findViewById(R.id.shareview_tengxunweibo).setOnClickListener(shareListener);
        contentView.findViewById(R.id.shareview_email).setOnClickListener(shareListener);
        contentView.findViewById(R.id.shareview_message).setOnClickListener(shareListener);
        shareDialog.setContentView(contentView);
        // 让dialog的宽度充满屏幕
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
        // Only the width changes; the height and other attributes keep the values from the dialog
        // style.
        lp.width = display.getWidth();// 设置dialog的宽度为当前手机屏幕的宽度
        shareDialog.getWindow().setAttributes(lp);
        shareDialog.show();
    }

    /**
     * 创建用于分享的图片
     */
    public static void createShareImage(Context context) {
        // mkdirs also creates any missing parent directories.
        String path = Util.getImagesDir();
        File pathfile = new File(path);
        if (!pathfile.exists()) {
            pathfile.mkdirs();
        }
        // The directory and file name are joined by plain concatenation, so any separator must
        // come from one of the two values.
        String imagefilepath = path + Util.getShateImageName();
        File file = new File(imagefilepath);
        // A failed create only prints the stack trace; the exists check below then skips writing.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Each call overwrites the file with the current icon, since opening a FileOutputStream
        // truncates an existing file.
        if (file.exists()) {
            Bitmap bm = null;
            FileOutputStream fos = null;
            // Decoding the icon and opening the stream can each fail on their own; each failure is
            // logged separately below and skips the write.
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (bm == null) {
                LogUtil.d("bitmap null");
            }
            if (fos == null) {
                LogUtil.d("fileOutputStream null");
            }
            if (bm != null && fos != null) {
                // JPEG keeps no alpha channel, so any transparency in the icon is lost; 100 is the
                // highest quality setting.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            // The stream is flushed and closed only if it was opened; errors here are printed and
            // ignored.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
