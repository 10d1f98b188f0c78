/*
 * Runs an incoming-call screen: onCreateView shows the caller's name, wires the answer, chat,
 * door-open and end buttons, starts a ring timeout and fills two pagers with entrances and guards
 * from DBEntrance. Other screens are reached through broadcasts limited to the app's package.
 * Leaving goes through App.getViewManager().GoToMainPage(). The caller's picture is fetched on
 * background threads and posted to imgSender. The isStop flag, set in onStart and onStop, decides
 * whether a timeout records a missed call; sender_name, user_id_sender and entranceId must be set
 * before the view is created.
 */
package Fragments;

import DataBases.DBEntrance;

import Enums.EnumAppState;
import Enums.EnumCallerType;

import Interfaces.IBackFragment;

import Models.Entrance;

import Net.ApiNetwork;
import Net.Network;
import Net.RequestJsonListiner;

import DormeVel.VideoChatManager;

import Utils.ImageLoader;
import Utils.MyNotificationManager;
import Utils.RingPlayer;
import Utils.TimeCalauator;

import Views.EntranceLayout;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seldelio.intercomclient.App;
import com.seldelio.intercomclient.LocalData;
import com.seldelio.intercomclient.NetworkService;
import com.seldelio.intercomclient.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CallFragment extends Fragment implements IBackFragment
{
	private ViewPager viewPagerEntrance;
	private ViewPager viewPagerDoorman;
	ImageView imgSender;
	View view;
	private Bitmap imageSender;
	Handler handlerImageDownload;
	CountDownTimer countDownTimer;
	/**
	 * Sender id forwarded as the "SENDERID" extra when a call or chat is started.
	 */
	public int user_id_sender;
	public int action;
	public String sender;
	/**
	 * Default ring length in seconds; onCreateView replaces it with LocalData.GetRingTime() before
	 * the timer is built.
	 */
	static int TIME_RING = 20;
	Runnable RunnableImageDownload;
	/**
	 * Shown in tvSender, written into the missed-call text and forwarded as "SENDERNAME".
	 */
	public String sender_name;
	/**
	 * True between onStop and the next onStart; the timeout skips the missed-call path while it is
	 * set.
	 */
	private boolean isStop;
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs the fragment.
	 */
	Handler handlerRingTime = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.e("YOSI_QB", "CallFragment  handlerRingTime handleMessage  isStop: false to --> GoToMainPage");

			// Marks the call as handled and stores a missed-call line of the current time, the
			// localized prefix and the sender name, then leaves the call screen.
			LocalData.setIsCallMade(true);
			LocalData.SetMissedCall(TimeCalauator.GetTimeNow() + " " + getString(R.string.missed_call_from) + " " + sender_name);
			App.getViewManager().GoToMainPage();
		}
	};

	/**
	 * Fires on the package-scoped "ACTION_LOAD_IMAGE" broadcast registered in onCreateView and
	 * restarts the picture download with a fresh retry count.
	 */
	BroadcastReceiver receiverLoadImage = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("post_send_to", "LoadImageTest GetImageSender  receiverLoadImage onReceive to-->LoadImage");
			LoadImage();
		}
	};

	/**
	 * Retry counter for LoadImageDo; LoadImage resets it to 0 so each new request gets its own
	 * retries.
	 */
	int LoadImageCount = 0;

	void LoadImage()
	{
		LoadImageCount = 0;
		LoadImageDo();
	}

	/**
	 * Each attempt clears the LocalData pending flag and runs on a new thread, so the network
	 * fetch never blocks the UI thread.
	 */
	void LoadImageDo()
	{
		Log.d("post_send_to_server_", "LoadImageTest LoadImage start ");
		LocalData.ResetIsNeedToLoadImage();
		try
		{
			Thread th = new Thread()
			{
				public void run()
				{
					try
					{
						// Uses entranceId, so SetEntranceId must have run first; otherwise the
						// default 0 is passed.
						imageSender = ImageLoader.GetImageSender(entranceId);
						Log.e("post_send_to_server_", "LoadImageTest sendToServerPostInfo GetImageSender imageSender: " + imageSender + "  LoadImageCount " + LoadImageCount);
						if ((imageSender != null) && (imgSender != null))
						{
							// Bitmap is set through post so the ImageView is changed on its own UI
							// thread rather than this worker thread.
							imgSender.post(new Runnable()
							{
								public void run()
								{
									try
									{
										imgSender.setImageBitmap(imageSender);
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							});
						}
						// When no picture came back, waits one second and starts another attempt,
						// while the counter is still below 5.
						if ((imageSender == null) && (LoadImageCount < 5))
						{
							try
							{
								Thread.sleep(1000);
							} catch (InterruptedException e)
							{
								Log.e("post_send_to_server_", "LoadImageTest error ", e);
							}
							LoadImageDo();
							LoadImageCount ++;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			};
			th.start();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	void LoadImage2()
	{
		Log.d("post_send_to_server_", "LoadImageTest LoadImage start ");
		LocalData.ResetIsNeedToLoadImage();
		LoadImageCount = 0;
		RunnableImageDownload = new Runnable()
		{

			public void run()
			{
				imageSender = ImageLoader.GetImageSender(entranceId);
				Log.e("post_send_to_server_", "LoadImageTest sendToServerPostInfo GetImageSender imageSender: " + imageSender + "  LoadImageCount " + LoadImageCount);
				if ((imageSender != null) && (imgSender != null))
				{
					imgSender.post(new Runnable()
					{
						public void run()
						{
							imgSender.setImageBitmap(imageSender);
						}
					});
				}

				if ((imageSender == null) && (LoadImageCount < 5))
				{
					handlerImageDownload.postDelayed(RunnableImageDownload, 1000);
				}
				LoadImageCount ++;
			}
		};
		handlerImageDownload = new Handler();
		handlerImageDownload.postDelayed(RunnableImageDownload, 0);
	}

	/**
	 * Fires on "ACTION_STOP_RING": frees the picture, cancels the timeout and leaves to the main
	 * page.
	 */
	private BroadcastReceiver receiverActionStopRing = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			clearMemory();
			if(countDownTimer != null)
			{
				// Cancelling here keeps onFinish from recording a missed call after the screen has
				// already been left.
				Log.e("YOSI_QB", "CallFragment onReceive ACTION_STOP_RING receiverActionStopRing to --> countDownTimer.cancel");
				countDownTimer.cancel();
				// The state is reset only when a timer existed, which is set up in every
				// onCreateView.
				App.SetState(EnumAppState.UNKNOWN, "CallFragment onReceive ACTION_STOP_RING");
			}
			App.getViewManager().GoToMainPage();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.call_fragment, container, false);

		imgSender = view.findViewById(R.id.imgSender);

		// Both receivers are paired with unregisterReceiver calls in onDestroyView.
		registerAppReceiver(receiverLoadImage, "ACTION_LOAD_IMAGE");

		registerAppReceiver(receiverActionStopRing, "ACTION_STOP_RING");

		TextView tvSender = view.findViewById(R.id.tvSender);
		tvSender.setText(sender_name);

		final ImageButton btnVideoChat = view.findViewById(R.id.btnVideoChat);
		final ImageButton btnChat = view.findViewById(R.id.btnChat);

		btnVideoChat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Disabling the button keeps repeated taps from sending more than one start-call
				// broadcast.
				btnVideoChat.setEnabled(false);
				RingPlayer.StopRing();
				Intent intent = new Intent("ACTION_START_CALL");
				// setPackage confines the broadcast to receivers inside this app.
				intent.setPackage(getActivity().getPackageName());

				int nSecound;

				// Entrance callers get 45 seconds and all other caller types 60; the value is
				// stored in App and also sent as the "sec" extra.
				if(VideoChatManager.GetCallerType() == EnumCallerType.ENTRANCE)
				{
					nSecound = 45;
				}
				else
				{
					nSecound = 60;
				}

				App.SetSecound(nSecound);

				intent.putExtra("SENDERID", user_id_sender);
				intent.putExtra("SENDERNAME", sender_name);
				intent.putExtra("sec", nSecound);
				intent.putExtra("name", sender_name);
				getActivity().sendBroadcast(intent);
			}
		});

		btnChat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Disabled for the same reason as the video button, so only one chat request is
				// broadcast.
				btnChat.setEnabled(false);
				RingPlayer.StopRing();
				Intent intent = new Intent("ACTION_START_CHAT");
				intent.setPackage(getActivity().getPackageName());
				intent.putExtra("SENDERID", user_id_sender);
				intent.putExtra("SENDERNAME", sender_name);
				getActivity().sendBroadcast(intent);
			}
		});

		final ImageButton btnOpen = view.findViewById(R.id.btnOpen);
		final ImageButton btnOpen2 = view.findViewById(R.id.btnOpen2);

		// The two door buttons are shown only for entrance callers and hidden for any other caller
		// type.
		if(VideoChatManager.GetCallerType() == EnumCallerType.ENTRANCE)
		{
			btnOpen2.setVisibility(View.VISIBLE);
			btnOpen2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// When device authorization is skipped, the door broadcast is sent at once
					// without asking the server.
					if(LocalData.isIgnoreAuthorizeDevice())
					{
						RingPlayer.StopRing();
						Intent intent = new Intent("ACTION_OPEN_DOOR_2");
						intent.setPackage(getActivity().getPackageName());
						getActivity().sendBroadcast(intent);
						return;
					}

					// The server checks the stored phone number and device id; only the response
					// body decides the outcome.
					String url = NetworkService.URL_SERVER + "authorizeDevice&cellular=" + LocalData.GetCellolar() + "&token=" + LocalData.GetDeviceId();

					Network network = new Network();
					network.Request(null, url, new RequestJsonListiner()
					{
						@Override
						public void OnResponse(String json, boolean error, String message)
						{
							try
							{
								if(!error)
								{
									// "8200" stops the ring and broadcasts the second-door action;
									// "8500" shows a toast, wipes LocalData and closes the
									// activity; any other body does nothing.
									if(json.equals("8200"))
									{
										RingPlayer.StopRing();
										Intent intent = new Intent("ACTION_OPEN_DOOR_2");
										intent.setPackage(getActivity().getPackageName());
										getActivity().sendBroadcast(intent);
									}
									else if(json.equals("8500"))
									{
										Toast.makeText(getActivity(), "משתמש לא מורשה", Toast.LENGTH_SHORT).show();
										LocalData.Reset();
										getActivity().finish();
									}
								}
								else
								{
									Toast.makeText(getActivity(), "תקלה בהתחברות לשרת", Toast.LENGTH_SHORT).show();
								}
							}
							catch (Exception e)
							{
							}
						}
					});
				}
			});

			btnOpen.setVisibility(View.VISIBLE);
			btnOpen.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Same authorization bypass as the second-door button, but here the door
					// request goes to ApiNetwork and to the remote video-chat peer.
					if(LocalData.isIgnoreAuthorizeDevice())
					{
						RingPlayer.StopRing();
						ApiNetwork.sendStatus(ApiNetwork.STATUS_OPEN_DOOR_BTN_PRESSED);
						App.getVideoChatManger().SendMessage(App.getVideoChatManger().RemoteId, "start", "4");
						return;
					}

					String url = NetworkService.URL_SERVER + "authorizeDevice&cellular=" + LocalData.GetCellolar() + "&token=" + LocalData.GetDeviceId();

					Network network = new Network();
					network.Request(null, url, new RequestJsonListiner()
					{
						@Override
						public void OnResponse(String json, boolean error, String message)
						{
							Log.d("sendMessage", "MainActivity btnOpen onClick  OnResponse to-->SendMessage MESSAGE_OPEN_DOOR: " + " json: " + json);
							try
							{
								if(!error)
								{
									// On "8200" the open is reported through ApiNetwork.sendStatus
									// and a "start" message with value "4" is sent to the current
									// RemoteId; "8500" resets and closes as above.
									if(json.equals("8200"))
									{
										RingPlayer.StopRing();
										ApiNetwork.sendStatus(ApiNetwork.STATUS_OPEN_DOOR_BTN_PRESSED);
										App.getVideoChatManger().SendMessage(App.getVideoChatManger().RemoteId, "start", "4");

									}
									else if(json.equals("8500"))
									{
										Toast.makeText(getActivity(), "משתמש לא מורשה", Toast.LENGTH_SHORT).show();
										LocalData.Reset();
										getActivity().finish();
									}
								}
								else
								{
									Toast.makeText(getActivity(), "תקלה בהתחברות לשרת", Toast.LENGTH_SHORT).show();
								}
							}
							catch (Exception e)
							{
							}
						}
					});
				}
			});
		}
		else
		{
			btnOpen2.setVisibility(View.GONE);
			btnOpen.setVisibility(View.GONE);
		}

		final ImageButton btnEnd = view.findViewById(R.id.btnEnd);
		btnEnd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Disabled first so a second tap cannot run the teardown twice.
				btnEnd.setEnabled(false);
				RingPlayer.StopRing();
				if(countDownTimer != null)
				{
					Log.e("YOSI_QB", "CallFragment btnEnd to --> countDownTimer.cancel()");
					// Cancelling stops onFinish from also reporting a missed call for a call the
					// user already ended.
					countDownTimer.cancel();
				}
				// The call is marked as handled, unlike the timeout, which also stores a
				// missed-call line.
				LocalData.setIsCallMade(true);

				clearMemory();

				App.getViewManager().GoToMainPage();
			}
		});

		// A timer left from an earlier view is cancelled so two timeouts never run for one
		// fragment.
		if(countDownTimer != null)
		{
			Log.e("YOSI_QB", "CallFragment onCreateView to --> countDownTimer.cancel()");
			countDownTimer.cancel();
		}

		Log.e("YOSI_QB", "CallFragment onCreateView to --> countDownTimer.start");
		TIME_RING = LocalData.GetRingTime();
		// Counts down TIME_RING seconds in one-second ticks; for example a ring time of 20 gives
		// 20000 ms, about 20 ticks, then onFinish.
		countDownTimer = new CountDownTimer(TIME_RING * 1000, 1000)
		{
			// Counter used only in the per-tick log line.
			int tick = 1;

			@Override
			public void onTick(long l)
			{
				Log.e("YOSI_QB", "CallFragment countDownTimer onTick: " + tick);
				tick ++;
			}

			@Override
			public void onFinish()
			{
				Log.e("YOSI_QB", "CallFragment  countDownTimer onFinish isStop: " + isStop);
				try
				{
					// A timeout while the fragment is stopped is ignored, so a call shown in the
					// background does not record a missed call.
					if(!isStop)
					{
						Log.e("YOSI_QB", "CallFragment  countDownTimer onFinish isStop: " + false + " to --> handlerRingTime");
						// Routed through handlerRingTime so the missed-call recording and page
						// change run on that handler's looper.
						handlerRingTime.sendEmptyMessage(0);
					}
				} catch (Exception e)
				{
				}
			}
		};

		countDownTimer.start();

		ArrayList<Entrance> entranceArray = DBEntrance.GetAllEntrances();
		ArrayList<Entrance> doormanArray = DBEntrance.GetAllGuards();

		//
		//	Create address with name list
		//
		ArrayList<EntranceLayout> deviceArray = new ArrayList<>();
		// Each entrance row becomes an EntranceLayout tagged ENTRANCE; an empty database yields an
		// empty pager.
		for(int i = 0; i < entranceArray.size(); i++)
		{
			deviceArray.add(new EntranceLayout(getActivity(), entranceArray.get(i), EnumCallerType.ENTRANCE));
		}

		viewPagerEntrance = (ViewPager) view.findViewById(R.id.viewPagerEntrance);

		EntranceViewAdapter mViewPagerAdapterDevice = new EntranceViewAdapter(deviceArray);
		viewPagerEntrance.setAdapter(mViewPagerAdapterDevice);

		//
		//	Create address with name list
		//
		ArrayList<EntranceLayout> doormanArray2 = new ArrayList<>();
		for(int i = 0; i < doormanArray.size(); i++)
		{
			// Guard rows are wrapped the same way but tagged DOORMAN.
			doormanArray2.add(new EntranceLayout(getActivity(), doormanArray.get(i), EnumCallerType.DOORMAN));
		}

		viewPagerDoorman = (ViewPager) view.findViewById(R.id.viewPagerDoorman);

		EntranceViewAdapter mViewPagerAdapter = new EntranceViewAdapter(doormanArray2);
		viewPagerDoorman.setAdapter(mViewPagerAdapter);

		viewPagerDoorman.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
					{
					}

					@Override
					public void onPageSelected(int position)
					{
					}

					@Override
					public void onPageScrollStateChanged(int state)
					{
					}
				}
		);

		viewPagerEntrance.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		return view;
	}

	/**
	 * Pages over a list of views built in advance; the list itself is used as both the page views
	 * and their keys.
	 */
	class EntranceViewAdapter extends PagerAdapter
	{
		private EnumCallerType callerType;
		private ArrayList<Entrance> deviceArray;
		private ArrayList<EntranceLayout> listView;

		public EntranceViewAdapter(ArrayList<EntranceLayout> _listView)
		{
			this.listView = _listView;
		}

		@Override
		public int getCount()
		{
			return listView.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The prebuilt view is attached and returned as the key, which isViewFromObject then
			// matches by identity.
			container.addView(listView.get(position));
			return listView.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == ((View) arg1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Detaches the page view; it stays in listView and is re-added if the page comes back.
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Pages have no titles.
			return "";
		}
	}


	/**
	 * From Android 13 (TIRAMISU) on, registration needs an export flag; RECEIVER_NOT_EXPORTED
	 * limits delivery to broadcasts from this app.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, String action)
	{
		IntentFilter filter = new IntentFilter(action);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			getActivity().registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onResume()
	{
		// Re-reads imgSender from the current view before resuming, so image posts go to the view
		// now shown.
		imgSender = (ImageView) view.findViewById(R.id.imgSender);
		super.onResume();
	}

	/**
	 * Called on end and on stop-ring before leaving the screen.
	 */
	public void clearMemory()
	{
		App.unbindDrawables(view);
		// The bitmap is removed from the ImageView before recycle, since drawing a recycled bitmap
		// throws.
		if(imgSender != null)
			imgSender.setImageBitmap(null);

		if(imageSender != null)
			imageSender.recycle();

		imageSender = null;

		// Only asks the runtime for a collection; it is not guaranteed to run.
		System.gc();
	}

	@Override
	public void onStart()
	{
		// LoadImageDo clears this flag, so a load already requested is not repeated on the next
		// start.
		if(LocalData.GetIsNeedToLoadImage())
		{
			Log.d("post_send_to", "onStart LoadImageTest GetImageSender  LocalData.GetIsNeedToLoadImage() = true  to-->LoadImage");
			LoadImage();
		}

		// Keeps the display awake while the call screen is visible.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStart();

		boolean isXIomi = android.os.Build.BRAND.toLowerCase().equals("xiaomi");
		boolean canDrawOverlays = false;
		// Overlay permission can only be queried from Android M; below that canDrawOverlays stays
		// false.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			canDrawOverlays = Settings.canDrawOverlays(getActivity());
		}

		// Below Android Q the ring plays unless the brand matches and overlay permission is
		// missing; from Q it plays only with overlay permission. Example: an Android 10 phone
		// without the permission stays silent.
		if((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (!isXIomi || canDrawOverlays)) || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && canDrawOverlays))
		{
			RingPlayer.StartRing(getActivity());
		}

		MyNotificationManager.removeAllNotifications(getActivity());
		// Cleared after the ring starts so a pending timeout may again record a missed call.
		isStop = false;

	}

	@Override
	public void onStop()
	{
		// Set before stopping the ring so a timeout finishing now is ignored.
		isStop = true;
		Log.e("yoob", "call fragment onstop");
		RingPlayer.StopRing();
		// Stopping the screen always returns the app state to UNKNOWN, even when the call was not
		// answered.
		App.SetState(EnumAppState.UNKNOWN, "CallFragment onReceive onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		// Unregisters the receivers registered in onCreateView; each view creation registers them
		// once, so each teardown removes them once.
		getActivity().unregisterReceiver(receiverActionStopRing);
		getActivity().unregisterReceiver(receiverLoadImage);

		if(countDownTimer != null)
		{
			Log.d("YOSI_QB", "   CallFragment onDestroyView to-->countDownTimer.cancel");
			// Cancelling here ensures no timeout fires after the view is gone.
			countDownTimer.cancel();
		}

		super.onDestroyView();
	}

	/**
	 * Passed to ImageLoader.GetImageSender; stays 0 until SetEntranceId is called.
	 */
	private int entranceId = 0;

	public void SetEntranceId(int _entranceId)
	{
		entranceId = _entranceId;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Drop the framework's child fragment manager so it is not reused after detaching
		try
		{
			// If the field is absent or cannot be written, the failure is rethrown as a
			// RuntimeException and detaching fails.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		} catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns this instance to callers that work through IBackFragment.
	 */
	@Override
	public Fragment GetFragment()
	{
		return this;
	}

	/**
	 * Fixed value 2 for the IBackFragment contract.
	 */
	@Override
	public int GetIndexack()
	{
		return 2;
	}

	/**
	 * Fixed value 2, the same as GetIndexack.
	 */
	@Override
	public int GetTag()
	{
		return 2;
	}

}
