/*
 * Builds the main call screen: one swipeable pager of entrances, kept to the shared ones and this
 * apartment's, and one of doormen. It adds buttons to call the selected device, page left and
 * right, open the door or gate, and open the guests screen. Creating the view resets app state,
 * starts DownloadService with the download-all action, then builds the pagers, wires the buttons
 * and wires the call buttons, in that order. While resumed, a broadcast receiver rebuilds the
 * pagers whenever that action arrives. Scrolling a pager records the selected entrance (a static
 * shared with the static door-open sender) or doorman. The call and open buttons act on those
 * selections, and door opening can first ask the server to authorize the device.
 */
package Fragments;

import DataBases.DBEntrance;

import Enums.EnumAppState;
import Enums.EnumCallerType;

import Interfaces.IBackFragment;
import Interfaces.IDevice;
import Interfaces.IOnOutgoingCall;

import Models.Entrance;

import Net.ApiNetwork;
import Net.Network;
import Net.RequestJsonListiner;

import Utils.RingPlayer;

import Views.EntranceLayout;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seldelio.intercomclient.App;
import com.seldelio.intercomclient.DownloadService;
import com.seldelio.intercomclient.LocalData;
import com.seldelio.intercomclient.MainActivity;
import com.seldelio.intercomclient.MyInstanceIDListenerService;
import com.seldelio.intercomclient.NetworkService;
import com.seldelio.intercomclient.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainFragment extends Fragment implements IBackFragment, IOnOutgoingCall {

    /**
     * Static, so the selection outlives this fragment instance and is readable from the static
     * sendOpenDoor1Do; setView fills it only while it is still null, so a rebuilt pager keeps the
     * earlier choice.
     */
    private static IDevice deviceEntranceSelected;
    /**
     * Set only by OnSelect; while it is null the doorman call button shows a toast instead of
     * calling.
     */
    private IDevice deviceDoormanSelected;
    View view;
    ImageButton btnOpen2;
    ImageButton btnOpen;
    Button btnGuest;
    private ViewPager viewPagerEntrance;
    private ViewPager viewPagerDoorman;
    EntranceViewAdapter entranceAdapter;
    EntranceViewAdapter doormanAdapter;


    /**
     * Registered in onResume and unregistered in onPause; each broadcast with the download action
     * rebuilds both pagers from the database, so the screen picks up freshly stored entrances.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setView();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("mainFragment", " entrancesTest onCreateView");

        view =  inflater.inflate(R.layout.call_fragment, container,
                false);
        // UNKNOWN is the only state in which the call buttons place a call, so entering this
        // screen re-arms them.
        App.SetState(EnumAppState.UNKNOWN, "MainFragment onCreateView()");
        App.setSoundVolumeNormal();
        ImageButton btnEnd = (ImageButton) view.findViewById(R.id.btnEnd);
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the ringtone only; the selections and the app state are left as they are.
                RingPlayer.StopRing();
            }
        });

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        Log.e("SendMessageCallId"," MEMORY screen size \n" +
                " width: " + outPoint.x + "\n" + " height: " + outPoint.y + "\n density: " + getResources().getDisplayMetrics().density);



        MyInstanceIDListenerService.RegisterDeviceRefresh(getActivity());

        // The fragment does not wait for the service: it draws from whatever the database holds
        // now and redraws when a download-action broadcast arrives while resumed.
        Intent i1= new Intent(getActivity(), DownloadService.class);
        i1.putExtra("maction", "ACTION_DOUWNLOAD_ALL_DATA");
       i1.putExtra("cellular", LocalData.GetCellolar());
        getActivity().startService(i1);

        // setView runs first because the arrow handlers read the pagers and adapters it assigns;
        // InitButton in turn assigns btnOpen and btnOpen2, which the open-door senders re-enable
        // later.
        setView();
        InitButton();

        InitCallViews();
        return view;
    }

    /**
     * Runs on creation and again on each download broadcast, replacing both adapters and both
     * scroll listeners each time.
     */
    private void setView() {
        ArrayList<Entrance> entrancesNoFilter = DBEntrance.GetAllEntrances();

        // keep only entrances shared by all (0) or belonging to this apartment
        final ArrayList<Entrance> entrances = new ArrayList<>();
        // Example: entrances with appartment 0, 5 and 7 and a local apartment number of 5 keep the
        // first two; the one with 7 is skipped.
        for (int i = 0; i < entrancesNoFilter.size(); i++) {
            if (entrancesNoFilter.get(i).appartment != 0
                    && entrancesNoFilter.get(i).appartment != LocalData.GetAppartmentNumber()) {
                continue;
            }

            entrances.add(entrancesNoFilter.get(i));
        }


        // Raw list; each element is cast to IDevice when its page is built and when it is
        // selected.
        final ArrayList doormans = DBEntrance.GetAllGuards();


        final ArrayList<EntranceLayout> entranceLayout = new ArrayList<>();

        Log.d("mainFragment", " entrancesTest entrances.size(): " + entrances.size());
        for (int i = 0; i < entrances.size(); i++) {
            // Page views are built in step with the filtered list, so page position i is the
            // entrance at index i, which the scroll listener relies on.
            EntranceLayout objectEntrance = new EntranceLayout(getActivity(), (IDevice)entrances.get(i), EnumCallerType.ENTRANCE);

            if ( entrances.get(i).appartment != 0
                    && entrances.get(i).appartment != LocalData.GetAppartmentNumber()) {
            }
            else {
                entranceLayout.add(objectEntrance);
            }

            Log.d("mainFragment", "entrancesTest in add: " + i + "  " + entrances.get(i).GetName() + "  entranceLayout.size(): "+entranceLayout.size()) ;

        }

        viewPagerEntrance = (ViewPager) view.findViewById(R.id.viewPagerEntrance);
        entranceAdapter = new EntranceViewAdapter(entranceLayout);
        viewPagerEntrance.setAdapter(entranceAdapter);

        // Defaults to the first entrance only when nothing was chosen yet; with no entrances it
        // stays null and the entrance call button shows a toast.
        if (deviceEntranceSelected == null && entrances.size() > 0)
            deviceEntranceSelected = (IDevice)entrances.get(0);

        Log.d("mainFragment", "entrancesTest entranceAdapter.getCount() " + entranceAdapter.getCount() + "  entranceLayout.size(): "+entranceLayout.size()+"  viewPagerEntrance.getChildCount(): "+viewPagerEntrance.getChildCount());

        // doorman

        final ArrayList<EntranceLayout> doormanLayout = new ArrayList<>();
        for (int i = 0; i < doormans.size(); i++) {
            EntranceLayout objectDoorman = new EntranceLayout(getActivity(), (IDevice)doormans.get(i), EnumCallerType.DOORMAN);
            doormanLayout.add(objectDoorman);
        }

        viewPagerDoorman = (ViewPager) view.findViewById(R.id.viewPagerDoorman);
        doormanAdapter = new EntranceViewAdapter(doormanLayout);
        viewPagerDoorman.setAdapter(doormanAdapter);

        // Clearing first keeps repeated setView calls from stacking listeners on the same pager,
        // each of which would run OnSelect again.
        viewPagerDoorman.clearOnPageChangeListeners();
        viewPagerDoorman.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a swipe with position set to the leftmost
                // visible page, so the selection tracks the page being dragged from until the
                // swipe settles; the size check guards an empty list.
                if (doormans.size() != 0) {
                    OnSelect((IDevice)doormans.get(position), null, EnumCallerType.DOORMAN);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        viewPagerEntrance.clearOnPageChangeListeners();
        viewPagerEntrance.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("mainFragment", "entrancesTest onPageScrolled  pos: " + position);


                // Same rule as the doorman pager; position indexes the filtered entrances captured
                // by this call, which match entranceLayout one for one.
                if (entrances.size() != 0) {
                    OnSelect((IDevice)entrances.get(position), null, EnumCallerType.ENTRANCE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    @Override
    public void onResume() {
        App.setSoundVolumeNormal();
        //registerReceiver
        getActivity().registerReceiver(downloadReceiver, new IntentFilter("ACTION_DOUWNLOAD_ALL_DATA"));
        ((MainActivity) getActivity()).showTop();
        super.onResume();
    }

    private void InitCallViews() {
        ImageButton btnCallEntrance = (ImageButton) view.findViewById(R.id.btnCallEntrance);
        ImageButton btnCallDoorman = (ImageButton) view.findViewById(R.id.btnCallDoorman);

        btnCallEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A call starts only with a selected device and the app in UNKNOWN state; in any
                // other state the tap does nothing and shows no message.
                if (deviceEntranceSelected != null) {
                    if (App.GetState() == EnumAppState.UNKNOWN) {
                       deviceEntranceSelected.MakeCall();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.please_selectet_entrance), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCallDoorman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceDoormanSelected != null) {
                    if (App.GetState() == EnumAppState.UNKNOWN) {
                        deviceDoormanSelected.MakeCall();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.please_selectet_doorman), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // onResume registers the same receiver again.
        if (downloadReceiver != null) {
            getActivity().unregisterReceiver(downloadReceiver);
        }
        super.onPause();
    }

    public void OnSelect(IDevice device, View view, EnumCallerType callerType) {

        // Any caller type other than ENTRANCE stores the device as the doorman selection.
        if (callerType == EnumCallerType.ENTRANCE) {
            deviceEntranceSelected = device;
        } else {
            deviceDoormanSelected = device;
        }
    }

    private void InitButton() {
        ImageButton btnLeftDoorman = (ImageButton) view.findViewById(R.id.btnLeftDoorman);
        ImageButton btnLeftEntrance = (ImageButton) view.findViewById(R.id.btnLeftEntrance);
        ImageButton btnRightDoorman = (ImageButton) view.findViewById(R.id.btnRightDoorman);
        ImageButton btnRightEntrance = (ImageButton) view.findViewById(R.id.btnRightEntrance);

        btnOpen2 = (ImageButton) view.findViewById(R.id.btnOpen2);
        btnOpen = (ImageButton) view.findViewById(R.id.btnOpen);

        btnGuest = (Button) view.findViewById(R.id.btnGuest);

        // findViewById returns null when the inflated layout lacks this id, so the guests listener
        // is attached only when the button exists.
        if (btnGuest != null) {
            btnGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When guests are not allowed an alert is shown and nothing opens; otherwise
                    // the view manager replaces this screen with the guest door codes screen.
                    boolean isAllowed = LocalData.isGusetsAllowed();
                    if (!isAllowed) {
                        App.alertUserWithTitleAndMessage(getActivity(), "", getString(R.string.gusets_not_allowed));
                        return;
                    }

                    App.getViewManager().Replace(new GuestsDoorCodesFragment());
                }
            });
        }


        // The gate button asks for confirmation first; only the dialog's positive button disables
        // it and starts the open sequence.
        view.findViewById(R.id.btnOpen2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("sendMessage", "OPEN_DOOR btnOpen2 onClick");

                App.alertUserWithTitleAndMessage( getActivity(), getString(R.string.confirm_click), getString( R.string.confirm_click_open_gate), getString(R.string.open_gate),
                        getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // Stays disabled until the server denies or fails, or until five
                                // seconds after sendOpenDoor2, so repeated confirmations do not
                                // send repeated open messages.
                                btnOpen2.setEnabled(false);



                                // With the ignore-authorize flag set, the server check is skipped
                                // and the gate message goes out at once.
                                if (LocalData.isIgnoreAuthorizeDevice()) {

                                    Log.d("sendMessage", "OPEN_DOOR btnOpen2 OnResponse to--> sendBroadcast ACTION_OPEN_DOOR_2 ");

                                    sendOpenDoor2();

                                    return;
                                }


                                // Authorization is asked per cellular number and device id, and
                                // the response body is compared as a plain string.
                                String url = NetworkService.URL_SERVER + "authorizeDevice&cellular=" + LocalData.GetCellolar() + "&token=" + LocalData.GetDeviceId();

                                new Network().Request(null, url, new RequestJsonListiner() {
                                    @Override
                                    public void OnResponse(String response, boolean error, String message) {
                                        Log.d("sendMessage", "OPEN_DOOR btnOpen2 OnResponse: " + response);
                                        if (!error) {
                                            // "8200" opens the gate and "8500" re-enables the
                                            // button with a toast; any other body without an error
                                            // leaves the button disabled.
                                            if (response.equals("8200")) {

                                                Log.d("sendMessage", "OPEN_DOOR btnOpen2 OnResponse to--> sendBroadcast ACTION_OPEN_DOOR_2 ");

                                                sendOpenDoor2();
                                            }
                                            else if (response.equals("8500")) {
                                                btnOpen2.setEnabled(true);
                                                // The permission was denied
                                                Toast.makeText(getActivity(), "משתמש לא מורשה", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // On a request error the button is re-enabled so the
                                            // user can try again.
                                            btnOpen2.setEnabled(true);
                                            Toast.makeText(getActivity(), "תקלה בהתחברות לשרת", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });


                            }
                        });


            }
        });

        view.findViewById(R.id.btnOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("sendMessage", "OPEN_DOOR btnOpen onClick");

                // Unlike the gate button there is no confirmation: the door button disables on the
                // first tap.
                btnOpen.setEnabled(false);

                if (LocalData.isIgnoreAuthorizeDevice()) {
                    Log.d("sendMessage", "OPEN_DOOR btnOpen OnResponse to--> sendBroadcast ACTION_OPEN_DOOR ");

                
                    sendOpenDoor1();

                    return;
                }


                String url = NetworkService.URL_SERVER + "authorizeDevice&cellular=" + LocalData.GetCellolar() + "&token=" + LocalData.GetDeviceId();

                new Network().Request(null, url, new RequestJsonListiner() {
                    @Override
                    public void OnResponse(String response, boolean error, String message) {

                        Log.d("sendMessage", "OPEN_DOOR btnOpen OnResponse: " + url + "  " + response);

                        if (!error) {
                            // success
                            if (response.equals("8200")) {
                                Log.d("sendMessage", "OPEN_DOOR btnOpen OnResponse to--> sendBroadcast ACTION_OPEN_DOOR ");

                                // The door path shows a toast on "8200" before sending, which the
                                // gate path does not.
                                Toast.makeText(getActivity(), "authorizeDevice success", Toast.LENGTH_SHORT).show();

                                sendOpenDoor1();
                            } else if (response.equals("8500")) {
                                // The permission was denied

                                btnOpen.setEnabled(true);
                                Toast.makeText(getActivity(), "משתמש לא מורשה", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            btnOpen.setEnabled(true);
                            Toast.makeText(getActivity(), "תקלה בהתחברות לשרת", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        });

        btnLeftEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left arrows stop at page 0 and right arrows at count minus one; with 3 pages and
                // item 2 showing, a right tap does nothing.
                if (viewPagerEntrance.getCurrentItem() > 0) {
                    viewPagerEntrance.setCurrentItem((viewPagerEntrance.getCurrentItem() - 1));
                }
            }
        });

        btnRightEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mainFragment", "entrancesTest onPageScrolled  viewPagerEntrance.getCurrentItem(): "+viewPagerEntrance.getCurrentItem()+"  entranceAdapter.getCount(): "+entranceAdapter.getCount()) ;
                if (viewPagerEntrance.getCurrentItem() < entranceAdapter.getCount() - 1) {
                    viewPagerEntrance.setCurrentItem((viewPagerEntrance.getCurrentItem() + 1));
                }
            }
        });



        btnLeftDoorman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPagerDoorman.getCurrentItem() > 0) {
                    viewPagerDoorman.setCurrentItem((viewPagerDoorman.getCurrentItem() - 1));
                }
            }
        });

        btnRightDoorman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPagerDoorman.getCurrentItem() < doormanAdapter.getCount() - 1) {
                    viewPagerDoorman.setCurrentItem((viewPagerDoorman.getCurrentItem() + 1));
                }
            }
        });


    }



    /**
     * Static, so it can run without a fragment instance and reads only the static entrance
     * selection. With a selection it sends "start"/"4" to that entrance's parsed id on a new
     * thread; without one it sends the same message to every stored entrance on the calling
     * thread. Status 4 is reported in both branches.
     */
    public static void sendOpenDoor1Do() {
        Log.d("SendMessageCallId", "OPEN_DOOR SentdUpdateIn  ");



        if (deviceEntranceSelected != null) {
            new Thread() {
                public void run() {
                    try {
                        Log.e("SendMessageCallId", " videoChatManager" + " OPEN_DOOR" + " quickblox" + " SendMessageTest" + " deviceEntranceSelected.getRealQBID(): " + deviceEntranceSelected.getQBIdReal());

                        // parseInt throws NumberFormatException for a non-numeric id; it is caught
                        // and printed here, on the worker thread.
                        App.getVideoChatManger().SendMessage(Integer.parseInt(deviceEntranceSelected.getQBIdReal()), "start", "4");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            ApiNetwork.sendStatus(4);
        } else {
            ArrayList<Entrance> entranceArrayList = DBEntrance.GetAll();

            // Each entrance has its own try, so a bad id or a failed send skips only that entrance
            // and the loop goes on.
            for (int i = 0; i < entranceArrayList.size(); i++) {
                try {
                    Log.e("SendMessageCallId", " videoChatManager" + " OPEN_DOOR" + " quickblox" + " SendMessageTest" + " qbId: " + entranceArrayList.get(i).QBIdReal);

                    App.getVideoChatManger().SendMessage(Integer.parseInt(entranceArrayList.get(i).QBIdReal), "start", "4");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ApiNetwork.sendStatus(4);
        }
    }

    /**
     * The Handler binds to the calling thread's looper and re-enables the door button five seconds
     * later, whatever the send's outcome.
     */
    public void sendOpenDoor1() {
        sendOpenDoor1Do();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnOpen.setEnabled(true);
            }
        }, 5000);
    }

    /**
     * Reports the gate-pressed status before anything else, then sends "start"/"4_2" only when an
     * entrance is selected; without a selection only the status goes out. btnOpen2 is re-enabled
     * after five seconds either way.
     */
    public void sendOpenDoor2() {
        Log.d("SendMessageCallId", "OPEN_DOOR SentdUpdateIn  ");
        ApiNetwork.sendStatus(ApiNetwork.STATUS_OPEN_GATE_BTN_PRESSED);

        DBEntrance.GetAll();

        if (deviceEntranceSelected != null) {
            new Thread() {
                public void run() {
                    try {
                        Log.e("SendMessageCallId", " videoChatManager" + " OPEN_DOOR" + " quickblox" + " SendMessageTest" + " deviceEntranceSelected.getRealQBID(): " + deviceEntranceSelected.getQBIdReal());
                        App.getVideoChatManger().SendMessage(Integer.parseInt(deviceEntranceSelected.getQBIdReal()), "start", "4_2");
                    } catch (Exception e) {
                        Log.e("SendMessageCallId", " videoChatManager" + " OPEN_DOOR" + " quickblox" + " SendMessageTest" + " deviceEntranceSelected. error: " , e);
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnOpen2.setEnabled(true);
            }
        }, 5000);

    }

    /**
     * Pages over prebuilt views: instantiateItem adds the stored view for a position to the
     * container and returns it as the page key, isViewFromObject compares by identity, and
     * destroyItem removes it again, so views are reused rather than recreated.
     */
    class EntranceViewAdapter extends PagerAdapter {

        private ArrayList<Entrance> deviceArray;
        private ArrayList<EntranceLayout> listView;
        private EnumCallerType callerType;


        public EntranceViewAdapter(ArrayList<EntranceLayout> listView) {
            this.listView = listView;
        }

        @Override
        public int getCount() {
            return listView.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listView.get(position));
            return listView.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (View) arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View) obj);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Pages carry no titles.
            return "";
        }
    }


    @Override
    public void onStop() {
        // clearMemory only calls System.gc(), which the VM may treat as a hint.
        clearMemory();
        super.onStop();
    }

    public void clearMemory() {
           System.gc();
       }


    @Override
    public void onStart() {
        // Clears keep-screen-on each time the screen becomes visible, so the display may sleep
        // normally here.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // drop the framework's child fragment manager so it is not reused after detach
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // A missing or inaccessible field is rethrown unchecked, so detach fails loudly
            // instead of going on with the manager still set.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void OnInvoke(Entrance device) {

    }

    @Override
    public Fragment GetFragment() {
        return this;
    }

    @Override
    public int GetTag() {
        // GetTag and GetIndexack both report 0 for this screen.
        return 0;
    }

    @Override
    public int GetIndexack() {
        return 0;
    }
}
