package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the share SDK's platform (one share target). share() sends nothing: it records the
 * platform and what it was given in SHARED, to be read back.
 */
public abstract class Platform {

	public static final List<Platform> SHARED = new ArrayList<Platform>();

	private ShareParams shareParams;

	public Platform(Context context) {
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	public void share(ShareParams shareParams) {
		this.shareParams = shareParams;
		SHARED.add(this);
	}

	public ShareParams getShareParams() {
		return shareParams;
	}

	/** What is shared, kept by name ("text", "title", "imagePath", ...). */
	public static class ShareParams {
		private final Map<String, Object> params = new HashMap<String, Object>();

		public Object get(String key) {
			return params.get(key);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}
}
