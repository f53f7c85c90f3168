/*
 * Full-screen image viewer that shows one picture picked by the intent's "type" extra and can save
 * what is on screen to the device gallery. onCreate fills the top bar, then loads the image from a
 * drawable resource (type 1), a network URL through ImageLoader (type 2) or a URI string (type 3),
 * and finally wraps the view in a PhotoViewAttacher. onClick handles the two top-bar buttons: the
 * left one closes the screen, the right one snapshots the view and inserts it into MediaStore.
 */
package com.hs.weimob.image;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageViewerActivity extends WeimobBaseActivity implements View.OnClickListener {
	private ImageView imageView;
	private int type;
	/**type=1 本地资源*/
	private int resource;
	/**type=2 网络图片*/
	private String imageUrl;
	/**type=3 SD卡图片*/
	private String imageUri;
	private PhotoViewAttacher mAttacher;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageviewer_layout);
		imageView = (ImageView) findViewById(R.id.imageviewer_image);
		((TextView)findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView)findViewById(R.id.common_toplayout_right)).setText(getResources().getString(R.string.baocun));
		((TextView)findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.chakandatu));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		// A missing extra gives -1, which matches none of the three branches, so the view stays
		// empty.
		type = getIntent().getIntExtra("type", -1);
		if(type == 1){
			// Also -1 when absent; that value is skipped rather than passed to getDrawable.
			resource = getIntent().getIntExtra("resource", -1);
			if(resource != -1){
				imageView.setImageDrawable(getResources().getDrawable(resource));
			}
		}
		if(type == 2){
			imageUrl = getIntent().getStringExtra("imageUrl");
			if (!Util.isEmpty(imageUrl)) {
				// ImageLoader loads asynchronously, so the view may still be blank when onCreate
				// returns.
				ImageLoader.getInstance().displayImage(imageUrl, imageView);
			}
		}
		if(type == 3){
			imageUri = getIntent().getStringExtra("imageUri");
			if (!Util.isEmpty(imageUri)) {
				imageView.setImageURI(Uri.parse(imageUri));
			}
		}
		// Built last, once the view already holds its drawable or has a load under way.
		mAttacher = new PhotoViewAttacher(imageView);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.common_toplayout_left:
			finish();
			break;
		case R.id.common_toplayout_right:
				LogUtil.d("click2222222222222");
			// The snapshot comes from the view's drawing cache, so it captures what is currently
			// drawn rather than the original image file.
			imageView.setDrawingCacheEnabled(true);
			
			LogUtil.d("click3333333333333333");
			Bitmap bitmap = imageView.getDrawingCache();
			LogUtil.d("click4444444444");
			LogUtil.d("click555555555555555");
			if(bitmap != null){
				LogUtil.d("click666666666666");
				ContentResolver cr = getContentResolver();
				LogUtil.d("click7777777777777777");
				// A null URI means the gallery stored nothing, and the failure toast is shown.
				String saved = MediaStore.Images.Media.insertImage(cr, bitmap, "", "");
				LogUtil.d("click788888888888");
				// Asks the media scanner to scan the external storage root so the gallery picks up
				// the new entry; it is sent whether or not the insert succeeded.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory()));// "file://" + 这个Scheme
				sendBroadcast(intent);
				LogUtil.d("click99999999999");
				ToastUtil.showShort(this, getResources().getString(saved != null ? R.string.yibaochun : R.string.baocunshibai));
			}else{
				LogUtil.d("click0000000000000");
				ToastUtil.showShort(this, getResources().getString(R.string.baocunshibai));
			}
			// Turning the cache off discards the cached bitmap, so this has to come after the
			// insert that reads it.
			imageView.setDrawingCacheEnabled(false);
			break;

		default:
			break;
		}
	}

}
