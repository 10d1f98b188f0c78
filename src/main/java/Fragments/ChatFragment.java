/*
 * Shows a text chat with one remote party during a call and, for entrance callers, sends door-open
 * broadcasts. The host must call setChatManager before the view is created, because onCreateView
 * registers this fragment as the manager's OnMessage listener. SetRemoteTargetId supplies the
 * target id used by every send and the name shown as the title. Incoming messages arrive through
 * OnMessage, are posted to handlerMessage and appended to the list there. onStart and onStop are
 * paired: the first registers the tick receivers, starts the timer with 30 and sends "start" with
 * "1"; the second unregisters the receivers, stops the timer and sends "2".
 */
package Fragments;

import Adapters.MessageAdapter;

import Enums.EnumCallerType;

import Interfaces.IBackFragment;
import Interfaces.IOnMassage;

import Net.ApiNetwork;

import DormeVel.ClientSessionCallBack;
import DormeVel.VideoChatManager;

import Utils.MyMessage;
import Utils.TimerDown;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelio.intercomclient.App;
import com.seldelio.intercomclient.R;
import com.seldelio.intercomclient.ViewManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The type Chat fragment.
 */
public class ChatFragment extends Fragment implements IBackFragment, IOnMassage
{
    /**
     * The Lv message.
     */
    ListView lvMessage;
    /**
     * The Message array.
     */
    ArrayList<MyMessage> messageArray = new ArrayList<>();
    /**
     * The View.
     */
    View view;

    /**
     * The Adapter.
     */
    MessageAdapter adapter;
    /**
     * Shown in tvName and set by SetRemoteTargetId, so that call must come before onCreateView or
     * the title shows nothing.
     */
    private String senderName;
    private ViewManager viewManager;

    /**
     * The Chat manager.
     */
    VideoChatManager chatManager;

    /**
     * The Target.
     */
    int target = 0;
    /**
     * The Timer.
     */
    TimerDown timer = new TimerDown();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("devError", "ChatFragment onCreateView ");
        view = inflater.inflate(R.layout.chat_fragment, container, false);

        // Dereferences chatManager, so setChatManager has to run first; a null manager throws
        // here.
        chatManager.OnMessage = this;
        viewManager = App.getViewManager();

        final EditText etMessage = (EditText) view.findViewById(R.id.etMessage);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(senderName);
        Button btnSend = (Button) view.findViewById(R.id.btnSend);
        Button btnStop = (Button) view.findViewById(R.id.btnStop);

        lvMessage = (ListView) view.findViewById(R.id.lvMessage);
        // Focuses the input and forces the soft keyboard up so typing can start at once.
        etMessage.requestFocus();
        keyboardUp();

        adapter = new MessageAdapter(getActivity(), messageArray);
        lvMessage.setAdapter(adapter);

        btnStop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                viewManager.GoToMainPage();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String text = etMessage.getText().toString();
                // Only the empty string is dropped; text made only of spaces is still sent.
                if (text == null || text.equals(""))
                {
                    return;
                }
                chatManager.SendMessage(text, target);
                etMessage.setText("");
            }
        });

        // Reports the chat-started status each time the view is created.
        ApiNetwork.sendStatus(ApiNetwork.STATUS_CHAT_STARTED);
        ImageButton btnOpen = (ImageButton) view.findViewById(R.id.btnOpen);
        ImageButton btnOpen2 = (ImageButton) view.findViewById(R.id.btnOpen2);
        // Door controls are shown only when the caller is an entrance; for other callers both
        // buttons are removed from the layout with GONE.
        if(VideoChatManager.GetCallerType() == EnumCallerType.ENTRANCE)
        {
            btnOpen2.setVisibility(View.VISIBLE);
            btnOpen2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The second door asks for confirmation first: only the positive button
                    // broadcasts ACTION_OPEN_DOOR_2, and the cancel listener does nothing.
                    App.alertUserWithTitleAndMessage(getActivity(), getString(R.string.confirm_click), getString(R.string.confirm_click_open_gate), getString(R.string.open_gate), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent("ACTION_OPEN_DOOR_2");
                            getActivity().sendBroadcast(intent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) { }
                    });
                }
            });
            btnOpen.setVisibility(View.VISIBLE);
            btnOpen.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The first door has no confirmation and broadcasts ACTION_OPEN_DOOR on each
                    // tap.
                    Intent intent = new Intent("ACTION_OPEN_DOOR");
                    getActivity().sendBroadcast(intent);
                }
            });
        }
        else
        {
            btnOpen.setVisibility(View.GONE);
            btnOpen2.setVisibility(View.GONE);
        }

        // receiverTick writes to tvTick, and it is registered only in onStart, which runs after
        // this view is created.
        tvTick = (TextView) view.findViewById(R.id.tvTick);
        return view;
    }

    @Override
    public void OnMessage(MyMessage message)
    {
        // Posts instead of touching views directly, so the list is updated on the looper the
        // handler was created on, the thread that built this fragment, whatever thread calls
        // OnMessage.
        handlerMessage.obtainMessage(0, message).sendToTarget();
    }

    /**
     * Appends each posted message and scrolls to the last row, count minus one; with three
     * messages it scrolls to position 2.
     */
    @SuppressLint("HandlerLeak")
    Handler handlerMessage = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            MyMessage message = (MyMessage) msg.obj;
            adapter.add(message);
            adapter.notifyDataSetChanged();
            lvMessage.smoothScrollToPosition(adapter.getCount() - 1);
        }
    };

    /**
     * Sets chat manager.
     *
     * @param manager the manager
     */
    public void setChatManager(VideoChatManager manager)
    {
        chatManager = manager;
    }

    /**
     * Sets remote target id.
     *
     * @param value the value
     */
    public void SetRemoteTargetId(int value, String senderName)
    {
        // target is the remote id passed to every SendMessage, including the "start" messages in
        // onStart and onStop.
        target = value;
        this.senderName = senderName;
    }

    private void hideKeyboard() {
        // Only hide when some view has focus
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onStop()
    {
        Log.d("devError", "ChatFragment onStop ");

        // Teardown mirrors onStart: the same two receivers registered there are unregistered here.
        hideKeyboard();
        timer.Stop();
        getContext().unregisterReceiver(receiverTick);
        getContext().unregisterReceiver(receiverTickFinish);
        // Sends "start" with "2" to the target, the counterpart of the "1" sent in onStart, then
        // clears the shared CurrentQBId and the shown messages.
        chatManager.SendMessage(target, "start", "2");
        ClientSessionCallBack.CurrentQBId = "";
        adapter.clear();
        super.onStop();
    }

    /**
     * Keyboard up.
     */
    public void keyboardUp()
    {
        Log.d("keyboard", "keyboardUp");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
        // open hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * The Tv tick.
     */
    TextView tvTick;

    @Override
    public void onStart()
    {
        Log.d("devError", "ChatFragment onStart ");

        // Keeps the screen on while this window is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getContext().registerReceiver(receiverTickFinish, new IntentFilter("ACTION_TICK_FINISH"));
        getContext().registerReceiver(receiverTick, new IntentFilter("ACTION_TICK"));
        // The receivers are registered before timer.Start, so any tick or finish broadcast sent
        // after the timer starts reaches this fragment.
        timer.Start(30);
        chatManager.SendMessage(target, "start", "1");
        super.onStart();
    }

    /**
     * The Receiver tick.
     */
    BroadcastReceiver receiverTick = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The tick extra is shown as it comes; a missing extra yields null and shows empty
            // text.
            String tick = intent.getStringExtra("tick");
            tvTick.setText(tick);
        }
    };

    /**
     * The Receiver tick finish.
     */
    BroadcastReceiver receiverTickFinish = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A finish broadcast ends the chat by going back to the main page.
            viewManager.GoToMainPage();
        }
    };

    @Override
    public Fragment GetFragment()
    {
        return this;
    }

    @Override
    public int GetTag()
    {
        return 4;
    }

    @Override
    public int GetIndexack()
    {
        return 4;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets Fragment's private mChildFragmentManager field to null by reflection after
            // detaching; if the field is absent or inaccessible, the error is rethrown as
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
