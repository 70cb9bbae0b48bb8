/*
 * Extends the shared message with Facebook fields: a wall-post flag, an in-memory bitmap, a
 * caption, a picture URL, a name, and an Open Graph type, object id and action verb.
 * FacebookManager fills these through the setters, then turns the message into Graph request
 * parameters with getBundle, whose keys depend on the action set on the message.
 */
package com.privolio.extensions.network.social.fb;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.privolio.extensions.network.social.SNMessage;

import java.io.ByteArrayOutputStream;

public class FacebookMessage extends SNMessage {
	private boolean mHasPost;
	private Bitmap mBitmap;
	private String mCaption; // caption
	private String mPictureLink; // HTTP link to image
	private String mName; // For Wall post

	private String mOpengraph; // OG object type
	private String mOpengraphData; // OG object id
	private String mOpengraphAction; // OG action verb

	public FacebookMessage(String message) {
		super(message);

		mHasPost = false;
		mBitmap = null;
		mCaption = null;
		mPictureLink = null;
		mName = null;

		mOpengraph = null;
		mOpengraphData = null;
		mOpengraphAction = null;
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
	 * Builds a fresh Bundle on each call and never returns null. A Feed message gets only its
	 * non-null fields, while UsedPromo and any other action fall to default and yield an empty
	 * bundle.
	 */
	public Bundle getBundle() {
		Bundle b = new Bundle();

		switch (mAction) {
		case Feed: {
			try {
				if (mMessage != null)
					b.putString("message", mMessage);

				if (mLink != null)
					b.putString("link", mLink);

				if (mPictureLink != null)
					b.putString("picture", mPictureLink);

				if (mName != null)
					b.putString("name", mName);

				if (mCaption != null)
					b.putString("caption", mCaption);

				if (mDescr != null)
					b.putString("description", mDescr);

			} catch (Exception e) {
				Log.e("FacebookMessage",
						"Post to Feed (Exception): " + e.getLocalizedMessage());
			}
		}
			break;
		case Photo: {
			try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 75 is ignored. A null bitmap throws here; the
			// exception is logged and the bundle is left without picture or message.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);
			byte[] byteArray = stream.toByteArray();

			b.putString("method", "photos.upload");
			b.putByteArray("picture", byteArray);

			if (mMessage != null)
				b.putString("message", mMessage);

			// Drops the bitmap after encoding, so a second Photo call on the same message throws
			// at compress and returns a bundle with no picture.
			mBitmap = null;
			}catch (Exception e) {
				Log.e("FacebookMessage",
						"Post photo (Exception): " + e.getLocalizedMessage());
			}
		}
			break;
		default:
			break;
		}

		return b;
	}

	public void setOpengraph(String opengraphStr) {
		mOpengraph = opengraphStr;
	}

	public String getOpengraph() {
		return mOpengraph;
	}

	public void setOpengraphData(String opengraphDataStr) {
		mOpengraphData = opengraphDataStr;
	}

	public String getOpengraphData() {
		return mOpengraphData;
	}

	public void setOpengraphAction(String actionId) {
		mOpengraphAction = actionId;
	}

	public String getOpengraphAction() {
		return mOpengraphAction;
	}

	public void setHasPost(boolean hasPost) {
		mHasPost = hasPost;
	}

	public boolean getHasPost() {
		return mHasPost;
	}
}
