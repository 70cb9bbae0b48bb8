package com.privolio.extensions.network.social.tw;

import android.graphics.Bitmap;
import android.util.Log;

import com.privolio.extensions.network.social.SNMessage;

public class TwitterMessage extends SNMessage {

	private Bitmap mBitmap = null;
	
	/**
	 * If you'll reuse this message for wall posting simple pass argument "" for param message
	 */
	public TwitterMessage(String message) {
		super(message);
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	public boolean equals(Object obj) {
		if ((null == obj) || !(obj instanceof TwitterMessage)) {
			return false;
		}
		
		if (this == obj) {
			return true;
		}

		return false;		
	}

	
	@Override
	public String getMessage() {
		String postText = "";
		final int MAX_MSG_LEN = 140;

		// Feed and UsedPromo join the parts as given, the link after a space; Photo adds a space
		// after each. Both skip null parts. Any other action yields an empty string.
		switch (mAction) {
		case Feed:
		case UsedPromo:
			try {
				postText = (mMessage != null ? mMessage : "") + (mDescr != null ? mDescr : "")
						+ (mLink != null ? " " + mLink : "");
			} catch (Exception ex) {
				Log.e("FwitterMessage", "Post to feed (Exception): " + ex.getLocalizedMessage());
				return "";
			}
			break;
		case Photo:
			if (mMessage != null) {
				postText += mMessage + " ";
			}
			if (mDescr != null) {
				postText += mDescr + " ";
			}
			if (mLink != null) {
				postText += mLink;
			}
		default:
			break;
		}

		// Over 140 chars, trailing " #tag" segments are dropped one at a time from the last " #"
		// on; with none left, the text is cut to 139 chars. For example, 150 chars with the last "
		// #" at index 130 becomes 130 chars.
		while (postText.length() > MAX_MSG_LEN) {
			int pos = postText.lastIndexOf(" #");
			if (pos < 0) {
				postText = postText.substring(0, MAX_MSG_LEN - 1);
			} else {
				postText = postText.substring(0, pos);
			}
		}

		return postText;
	}	
}
