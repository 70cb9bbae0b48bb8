/*
 * Holds a VK post's optional extras (bitmap, caption, picture link, name) on top of the inherited
 * message fields, and turns them into a Bundle of request parameters. getBundle picks the
 * parameter set from the inherited action. A feed post copies each non-null text field under its
 * own key, and a photo post PNG-encodes the bitmap for a photos.upload call.
 */
package com.privolio.extensions.network.social.vk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.privolio.extensions.network.social.SNMessage;

import java.io.ByteArrayOutputStream;

public class VkontakteMessage extends SNMessage {

	private Bitmap mBitmap = null;
	private String mCaption = null;
	private String mPictureLink = null;
	private String mName = null;

	public VkontakteMessage(String message) {
		super(message);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setCaption(String caption) {
		mCaption = caption;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setPictureLink(String pictureLink) {
		mPictureLink = pictureLink;
	}

	public String getPictureLink() {
		return mPictureLink;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * An action other than Feed or Photo yields an empty Bundle. An exception inside a case is
	 * logged, and the Bundle built up to that point is returned.
	 */
	public Bundle getBundle() {
		Bundle b = new Bundle();
		switch (mAction) {
		case Feed:
			try {
				if (mMessage != null) {
					b.putString("message", mMessage);
				}
				if (mLink != null) {
					b.putString("link", mLink);
				}
				if (mPictureLink != null) {
					b.putString("picture", mPictureLink);
				}
				if (mName != null) {
					b.putString("name", mName);
				}
				if (mCaption != null) {
					b.putString("caption", mCaption);
				}
				if (mDescr != null) {
					b.putString("description", mDescr);
				}
			} catch (Exception e) {
				Log.e("VkontakteMessage",
						"Post to Feed (Exception): " + e.getLocalizedMessage());
			}
			break;

		case Photo:
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 75 has no effect. A null bitmap throws
				// here, and the Photo bundle comes back empty.
				mBitmap.compress(Bitmap.CompressFormat.PNG, 75, bo);
				byte[] bi = bo.toByteArray();
				b.putString("method", "photos.upload");
				b.putByteArray("picture", bi);
				if (mMessage != null) {
					b.putString("message", mMessage);
				}

				// The reference is dropped once its bytes are in the Bundle, so a later Photo
				// bundle needs setBitmap to be called again.
				mBitmap = null;
			} catch (Exception e) {
				Log.e("VkontakteMessage",
						"Post photo (Exception): " + e.getLocalizedMessage());
			}
			break;

		default:
			break;
		}
		return b;
	}
}
