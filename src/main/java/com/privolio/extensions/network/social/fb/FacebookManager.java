/*
 * Bridges native game code to the Facebook SDK session, Graph requests and dialogs, and reports
 * each outcome back through native methods queued onto the Cocos2d-x GL thread. A publishing call
 * builds a FacebookMessage, appends it to mLastMessages, logs in on the UI thread and then starts
 * postMessage, which posts the head of the queue. Each request's completion callback calls
 * postMessage again, so the next queued message is posted after a request finishes. The
 * constructor sets a static instance and onDestroy clears it, so callbacks can find the live
 * manager; initialize registers that instance with ExtensionsManager under FB_MODULE_NAME.
 */
package com.privolio.extensions.network.social.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.FbDialog;
import com.facebook.model.GraphUser;
import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.ExtensionsModule;
import com.privolio.extensions.network.social.SNMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class FacebookManager extends ExtensionsModule {
	private Context mContext;

	/**
	 * Key under which initialize registers this module and onDestroy unregisters it.
	 */
	final static private String FB_MODULE_NAME = "FBModule";

	// manager of facebook
	private static FacebookManager mFbManager = null;

	// AppId give from Facebook
	private String mAppId;

	// AppNamespace give from Facebook
	private String mAppNamespace;

	// Backend server for Open Graph
	private String mBackendServer;

	/**
	 * Receives the outcome of an HttpTask, which is true only for HTTP 200.
	 */
	public interface HttpTaskCallback {
		void complete(Boolean result);
	}

	/**
	 * Probes a URL. onPreExecute creates the connection object on the calling thread, and the
	 * request itself happens when getResponseCode runs in doInBackground. The callback runs on the
	 * background thread: true for 200, and false for 404, for any other code or for an
	 * IOException.
	 */
	final class HttpTask extends AsyncTask<Void, Integer, Boolean> {
		HttpTask(String urlStr, HttpTaskCallback taskCallback) {
			try {
				url = new URL(urlStr);
				mTaskCallback = taskCallback;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		private URL url;
		private HttpURLConnection connection;
		private HttpTaskCallback mTaskCallback;

		@Override
		protected void onPreExecute() {
			// before exec
			try {
				connection = (HttpURLConnection) url.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... nothing) {
			try {
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					mTaskCallback.complete(true);
					return true;
				} else if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					mTaskCallback.complete(false);
					return false;
				}

				mTaskCallback.complete(false);
				// Codes other than 200 and 404 report false to the callback but return null as the
				// task result.
				return null;
			} catch (IOException e) {
				mTaskCallback.complete(false);
				e.printStackTrace();
			}
			return null;
		}
	}

	private HttpTask httpTask = null;

	private UiLifecycleHelper uiHelper = null;

	/**
	 * FIFO queue of messages waiting to be posted; addMessage appends to it, and postMessage sends
	 * index 0 and removes it.
	 */
	private ArrayList<FacebookMessage> mLastMessages = new ArrayList<FacebookMessage>();
	
	final int AUTHORIZE_ACTIVITY_RESULT_CODE = -1;
	/**
	 * The publish permission requested when loginFlow opens a session for publishing.
	 */
	List<String> PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * The most recently constructed manager is the one that getInstance returns and initialize
	 * registers.
	 */
	public FacebookManager(Context context) {
		mContext = context;
		mFbManager = this;
	}

	/**
	 * Must run before onActivityResult and onSaveInstanceState, which call into uiHelper and would
	 * otherwise find it null; the helper reports session changes to statusCallback.
	 */
	public void onCreate(android.os.Bundle savedInstanceState) {
		uiHelper = new UiLifecycleHelper((Activity) mContext, statusCallback);
		uiHelper.onCreate(savedInstanceState);
	};

	/**
	 * Clears the static instance first, so pending callbacks that look it up through getInstance
	 * stop posting. Unregistering happens only when facebookRelease has set the unregister flag.
	 */
	public void onDestroy() {
		mFbManager = null;
		
		if (getUnregister()) {
			ExtensionsManager em = ExtensionsManager.sharedInstance();
			if (em != null) {
				em.unregisterModule(FB_MODULE_NAME);
			}
		}
	}

	/**
	 * Registers the static instance that the constructor set, so construction has to come first.
	 */
	@Override
	public void initialize() {
		// Register facebook manager
		ExtensionsManager em = ExtensionsManager.sharedInstance();
		if (em != null) {
			em.registerModule(FB_MODULE_NAME, mFbManager);
		}
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		uiHelper.onSaveInstanceState(savedState);
	}

	public Cocos2dxGLSurfaceView getMainGLView() {
		// Assumes mContext is a Cocos2dxActivity; queueEvent on the returned view runs native
		// callbacks on the GL thread.
		return ((Cocos2dxActivity) mContext).getMainGLView();
	}
	
	/**
	 * Throws ClassCastException for any SNMessage that is not a FacebookMessage. Appending does
	 * not post anything; postMessage has to be started separately.
	 */
	public void addMessage(SNMessage msg) {
		mLastMessages.add((FacebookMessage) msg);
	}

	public static FacebookManager getInstance() {
		return mFbManager;
	}

	public interface LoginFlowCallback {
		void call(Boolean result);
	}

	/**
	 * When the active session is already open, reports true at once. Otherwise it replaces the
	 * active session with a new one, opens it for publishing with PERMISSIONS, and reports the
	 * result when the state callback fires. Every caller here invokes it through runOnUiThread.
	 */
	public void loginFlow(final LoginFlowCallback clb) {
		Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			if (clb != null)
				clb.call(true);
		} else {
			Session.OpenRequest op = new Session.OpenRequest((Activity) mContext);
			
			op.setPermissions(PERMISSIONS);
			op.setCallback(new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					onSessionStateChanged(session, state, exception);

					// OPENED and OPENED_TOKEN_UPDATED count as success, and the two CLOSED states
					// count as failure; other states are ignored. Because of this, a token update
					// after opening can call clb(true) a second time.
					switch (state) {
					case OPENED:
					case OPENED_TOKEN_UPDATED:
						getMainGLView().queueEvent(new Runnable() {
							public void run() {
								nativeFbOnAuthorized();
							}
						});

						if (clb != null)
							clb.call(true);
						break;
					case CLOSED_LOGIN_FAILED:
					case CLOSED:
						getMainGLView().queueEvent(new Runnable() {
							public void run() {
								nativeFbOnNotAuthorized();
							}
						});
						if (clb != null)
							clb.call(false);
						break;
					default:
						break;
					}

				}
			});
			// The new session is made active before it opens, so that later
			// Session.getActiveSession calls in the post methods find it.
			session = new Session.Builder(mContext).build();
			Session.setActiveSession(session);

			session.openForPublish(op);
		}
	}

	private void onSessionStateChanged(Session session, SessionState state,
			Exception exception) {
	}

	public void postOGAction(FacebookMessage msg) {
		Session session = Session.getActiveSession();
		String locale = Locale.getDefault().getLanguage();

		// mBackendServer supplies host and path without a scheme. For example, data 42 and type
		// Level on an English device give a query of ?id=42&type=Level&locale=en.
		String urlAsString = "http://" + mBackendServer + "?id="
				+ msg.getOpengraphData() + "&type=" + msg.getOpengraph()
				+ "&locale=" + locale;

		// With namespace game and action Beat, the path is me/game:beat, and the object URL goes
		// under a parameter named level, the lowercased OG type.
		String path = "me/" + mAppNamespace + ":"
				+ msg.getOpengraphAction().toLowerCase();
		Bundle params = new Bundle();
		params.putString("access_token", session.getAccessToken());
		params.putString(msg.getOpengraph().toLowerCase(), urlAsString);
		params.putString("fb:explicitly_shared", "true");

		Log.d("FB OpenGraph", "OG URL: " + urlAsString);

		Request request = new Request(session, path, params, HttpMethod.POST,
				new Request.Callback() {
					public void onCompleted(Response response) {
						if (response != null && response.getError() == null) {
							Log.i("FaceBook Manager", response.toString());

							getMainGLView().queueEvent(new Runnable() {
								public void run() {
									nativeFbOnPostSuccess();
								}
							});

						} else {
							getMainGLView().queueEvent(new Runnable() {
								public void run() {
									nativeFbOnPostFailed();
								}
							});

						}

						// Runs on both success and failure, so a failed post still lets the rest
						// of the queue continue.
						postMessage();
					}
				});

		request.executeAsync();
	}

	/**
	 * Marks the message sent before the request runs, so the flag records an attempt, not a
	 * confirmed post. If an exception is thrown while building or starting the request, failure is
	 * reported but postMessage is not called, so the queue waits for the next trigger.
	 */
	public void postToWall(FacebookMessage msg) {
		try {
			Bundle params = msg.getBundle();
			if(params == null)
				return;
			
			msg.setSended(true);
			Session session = Session.getActiveSession();

			Request request = new Request(session, "me/feed", params,
					HttpMethod.POST, new Request.Callback() {
						public void onCompleted(Response response) {
							Log.i("FaceBook Manager", response.toString());

							// A Graph error is reported as a failure.
							final boolean posted = response.getError() == null;
							getMainGLView().queueEvent(new Runnable() {
								public void run() {
									if (posted) nativeFbOnPostSuccess(); else nativeFbOnPostFailed();
								}
							});

							postMessage();
						}
					});

			Request.executeBatchAsync(request);
		} catch (Exception ex) {
			Log.e("FaceBook Manager",
					"Can't post to facebook - " + ex.toString());
			getMainGLView().queueEvent(new Runnable() {
				public void run() {
					nativeFbOnPostFailed();
				}
			});
		}
	}

	/**
	 * Marked sent before the request runs. A null response or a Graph error is reported to native
	 * code as a failure.
	 */
	public void postPicture(FacebookMessage msg) {
		try {
			Bundle parameters = msg.getBundle();

			msg.setSended(true);

			final Session session = Session.getActiveSession();
			final Request request = new Request(session, "me/photos",
					parameters, HttpMethod.POST, new Request.Callback() {
						public void onCompleted(Response response) {
							if (response == null || response.getError() != null) {
								getMainGLView().queueEvent(new Runnable() {
									public void run() {
										nativeFbOnPostFailed();
									}
								});
							} else {
								try {
									final JSONObject json = response.getGraphObject()
											.getInnerJSONObject();
									// Success is reported only when the Graph result carries
									// object_id. Without it no native callback is queued, though
									// postMessage still runs.
									if (json.has("object_id")) {
										getMainGLView().queueEvent(new Runnable() {
											public void run() {
												nativeFbOnPostSuccess();
											}
										});

										Log.i("FaceBook Manager", "");

									}
								} catch (Exception e) {
									e.printStackTrace();
									getMainGLView().queueEvent(new Runnable() {
										public void run() {
											nativeFbOnPostFailed();
										}
									});
								}
							}

							postMessage();
						}
					});
			Request.executeBatchAsync(request);
		} catch (Exception ex) {
			Log.d("FaceBook Manager", "Can't post to facebook - "
					+ ex.toString());
			getMainGLView().queueEvent(new Runnable() {
				public void run() {
					nativeFbOnPostFailed();
				}
			});
		}

		return;
	}

	/**
	 * Takes the head of the queue, starts the matching request and removes the message right away.
	 * The requests complete asynchronously, so their callbacks call back in after the removal and
	 * pick up the next message. A Feed or UsedPromo message can start both a wall post and an Open
	 * Graph action, and each of their callbacks calls postMessage. Does nothing on an empty queue.
	 */
	private void postMessage() {
		if (mLastMessages.isEmpty() == false) {
			FacebookMessage msg = mLastMessages.get(0);
			SNMessage.Action action = msg.getAction();
			switch (action) {
			case Feed:
			case UsedPromo:
				// If neither a wall post nor an OG type is set, the message is removed without any
				// request, and no callback continues the queue. getOpengraph must be non-null
				// here; facebookPublish sets it from its og argument.
				if (msg.getHasPost()) {
					postToWall(msg);
				}
				if (!msg.getOpengraph().isEmpty()) {
					postOGAction(msg);
				}
				break;
			case Photo:
				postPicture(msg);
				break;
			default:
				break;
			}

			mLastMessages.remove(0);
		}
	}

	/**
	 * Only logs state changes; uiHelper and the silent reopen in facebookInit both use it.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		public void call(Session session, SessionState state,
				Exception exception) {
			if (state.isOpened()) {
				Log.d("MainActivity", "Facebook session opened.");
			} else if (state.isClosed()) {
				Log.d("MainActivity", "Facebook session closed.");
			}
		}
	};

	/**
	 * Stores the ids used later by inviteFriends and postOGAction. Then, on the UI thread, it
	 * reopens a session whose token was loaded from cache, with allowLoginUI false so no login UI
	 * appears.
	 */
	public void facebookInit(String appId, String appNamespace) {
		mAppId = appId;
		mAppNamespace = appNamespace;
		
		Activity activity = ExtensionsManager.sharedInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Session session = Session.getActiveSession();
					if (session != null && !session.isOpened() && session.getState() == SessionState.CREATED_TOKEN_LOADED) {
						Session.openActiveSession((Activity) mContext, false, statusCallback);
					}					
				}
			});
		}
	}

	public void facebookSetupOGApi(String serverStr) {
		mBackendServer = serverStr;
	}

	public void facebookLogin() {
		Activity activity = ExtensionsManager.sharedInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					FacebookManager.this.loginFlow(null);
				}
			});
		}
	}

	/**
	 * Queues a Feed message with wall-post fields and OG data, then logs in and, on success,
	 * starts posting from the head of the queue. If login fails, the message stays queued, and the
	 * next successful publish posts it first.
	 */
	public void facebookPublish(boolean hasPost, String pictureStr,
			String captionStr, String linkStr, String nameStr, String descrStr,
			String og, String og_data, String og_action) {

		// The empty text means the Feed bundle gets an empty message string, because getBundle
		// skips only null fields.
		FacebookMessage fbMess = new FacebookMessage("");
		fbMess.setAction(SNMessage.Action.Feed);

		fbMess.setHasPost(hasPost);
		fbMess.setPictureLink(pictureStr);
		fbMess.setCaption(captionStr);
		fbMess.setLink(linkStr);
		fbMess.setName(nameStr);
		fbMess.setDescription(descrStr);

		fbMess.setOpengraph(og);
		fbMess.setOpengraphData(og_data);
		fbMess.setOpengraphAction(og_action);

		addMessage(fbMess);

		Activity activity = ExtensionsManager.sharedInstance();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				FacebookManager.this.loginFlow(new LoginFlowCallback() {
					public void call(Boolean result) {
						if (result) {
							FacebookManager fb = getInstance();
							if (fb != null) {
								fb.postMessage();
							}
						}
					}
				});
			}
		});
	}

	public void facebookPublishPicture(String groupId, String messageStr,
			int width, int height, byte[] data, int dataSize) {
		FacebookMessage fbMess = new FacebookMessage(messageStr);
		fbMess.setAction(SNMessage.Action.Photo);

		Bitmap photo = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// Uses the first dataSize bytes as raw ARGB_8888 pixels in native byte order, so they must
		// cover width*height*4 bytes; a 2x2 image, for example, needs 16.
		ByteBuffer buf = ByteBuffer.wrap(data, 0, dataSize);
		buf.order(ByteOrder.nativeOrder());
		photo.copyPixelsFromBuffer(buf);
		fbMess.setBitmap(photo);

		addMessage(fbMess);

		Activity activity = ExtensionsManager.sharedInstance();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				FacebookManager.this.loginFlow(new LoginFlowCallback() {
					public void call(Boolean result) {
						if (result) {
							// Runs postMessage on AsyncTask's background executor instead of the
							// UI thread, so the PNG encoding in getBundle happens there.
							RequestAsyncTask.execute(new Runnable() {
								public void run() {
									FacebookManager fb = getInstance();
									if (fb != null) {
										fb.postMessage();
									}
								}
							});
						}
					}
				});
			}
		});
	}

	/**
	 * Called once per friend; isLast is 1 only for the final entry, which tells native code that
	 * the list is complete.
	 */
	private native static void nativeFbAddToFriendsList(String fbuid,
			 String name,	 String link,  String gender,	
			 String lastname,	 String firstname,  String picture,
			int isLast);

	/**
	 * After login, fetches the user's friends with the fields below and a limit of 1000, then
	 * passes each one to native code on the GL thread. For three friends, isLast goes 0, 0, 1; an
	 * empty list makes no native call, so native code gets no final marker.
	 */
	public void requestFriendsList() {
		Activity activity = ExtensionsManager.sharedInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					FacebookManager.this.loginFlow(new LoginFlowCallback() {
						public void call(final Boolean result) {
							if (result) {
								Session session = Session.getActiveSession();

								Request friendRequest = Request
										.newMyFriendsRequest(session,
												new Request.GraphUserListCallback() {

													@Override
													public void onCompleted(
															final List<GraphUser> users,
															Response response) {
														getMainGLView().queueEvent(
																new Runnable() {
																	public void run() {
																		// Any exception, such as a picture object without
																		// data, stops the loop and drops the remaining
																		// friends.
																		try {
																			for (int i = 0; i < users
																					.size(); i++) {
																				final GraphUser user = users
																						.get(i);
																				String url = "";
																				JSONObject jsonObject = user
																						.getInnerJSONObject();
																				// url stays empty when there is no user JSON or
																				// picture, and gender when the friend shares none.
																				if (jsonObject != null) {
																					JSONObject picObject = jsonObject
																							.optJSONObject("picture");
																					if (picObject != null) {
																						JSONObject dataObject = picObject
																								.getJSONObject("data");
																						url = dataObject
																								.getString("url");
																					}
																				}
																				int isLast = (i == users
																						.size() - 1 ? 1
																						: 0);

																				nativeFbAddToFriendsList(
																						user.getId(),
																						user.getName(),
																						user.getLink(),
																						jsonObject
																								.optString("gender"),
																						user.getLastName(),
																						user.getFirstName(),
																						url,
																						isLast);
																			}
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
																});

													}
												});
								Bundle parameters = new Bundle();
								parameters.putString("fields",
										"picture,id,name,link,gender,last_name,first_name");
								parameters.putString("limit", "1000");
								friendRequest.setParameters(parameters);
								// Add the new async task.
								friendRequest.executeAsync();
							}
						}
					});
				}
			});
		}
	}

	private native static void nativeFbOnInviteDone();

	private native static void nativeFbOnInviteCancel();

	/**
	 * Shows the app-request dialog on the UI thread, using mAppId from facebookInit. Only
	 * completion maps to nativeFbOnInviteDone; Facebook errors, dialog errors and cancel all map
	 * to nativeFbOnInviteCancel. Returns true even when no activity is available, so the outcome
	 * arrives only through these callbacks.
	 */
	public boolean inviteFriends(final String title,
			final String message, final String friends) {

		Activity activity = ExtensionsManager.sharedInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Bundle parameters = new Bundle();
					parameters.putString("message", message);
					parameters.putString("title", title);
					parameters.putString("app_id", mAppId);
					if (friends != null && friends.length() > 0)
						parameters.putString("to", friends);

					FbDialog dialog = new FbDialog((Activity)mContext, "apprequests",
							parameters, new Facebook.DialogListener() {
								@Override
								public void onComplete(Bundle values) {
									Log.d("inviteFriends", " complete");

									getMainGLView().queueEvent(new Runnable() {
										public void run() {
											nativeFbOnInviteDone();
										}
									});
								}

								@Override
								public void onFacebookError(FacebookError e) {
									Log.d("inviteFriends", " facebook error");

									getMainGLView().queueEvent(new Runnable() {
										public void run() {
											nativeFbOnInviteCancel();
										}
									});
								}

								@Override
								public void onError(DialogError e) {
									Log.d("inviteFriends", " dialog error");

									getMainGLView().queueEvent(new Runnable() {
										public void run() {
											nativeFbOnInviteCancel();
										}
									});
								}

								@Override
								public void onCancel() {
									Log.d("inviteFriends", " cancel");

									getMainGLView().queueEvent(new Runnable() {
										public void run() {
											nativeFbOnInviteCancel();
										}
									});
								}
							});
					dialog.show();
				}
			});
		}
		return true;
	}

	private native static void nativeFbOnAuthorized();
	private native static void nativeFbOnNotAuthorized();

	private native static void nativeFbOnPostSuccess();
	private native static void nativeFbOnPostFailed();

	public boolean facebookIsAuthorized() {
		// Needs an active session that is open. A session whose cached token has not yet been
		// reopened counts as not authorized.
		return (Session.getActiveSession() != null && Session
				.getActiveSession().isOpened());
	}

	public String facebookGetAccessToken() {
		if (facebookIsAuthorized()) {
			return Session.getActiveSession().getAccessToken();
		} else
			return null;
	}

	/**
	 * Sets the unregister flag so that the later onDestroy removes the module from
	 * ExtensionsManager; shutdown itself does nothing here.
	 */
	public void facebookRelease() {
		Activity activity = ExtensionsManager.sharedInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					FacebookManager fb = getInstance();
					if (fb != null) {
						fb.setUnregister(true);
						fb.shutdown();
					}
				}
			});
		}
	}
}
