/*
 * Lists stored monitor entries and registers the fragment as the adapter's outgoing-call listener,
 * whose OnInvoke does nothing. The layout is inflated once and reused on later onCreateView calls,
 * while a fresh adapter is built from DBMonitor each time; creation also resets app state to
 * UNKNOWN.
 */
package Fragments;

import Adapters.MonitorAdapter;

import DataBases.DBMonitor;

import Enums.EnumAppState;

import Interfaces.IBackFragment;
import Interfaces.IOnOutgoingCall;

import Models.Entrance;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldelio.intercomclient.App;
import com.seldelio.intercomclient.R;

import java.lang.reflect.Field;

public class MonitorFragment extends Fragment implements IBackFragment, IOnOutgoingCall {

    View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only while view is null keeps one layout across recreations, so later calls
        // only swap in a new adapter.
        if(view==null) {
            view = inflater.inflate(R.layout.main_fragment, container,
                    false);
        }
        App.SetState(EnumAppState.UNKNOWN, "MonitorFragment onCreateView()");
        ListView lvEntrances = (ListView) view.findViewById(R.id.lvEntrances);
        MonitorAdapter adapter = new MonitorAdapter(getActivity(), DBMonitor.GetAll());
        adapter.setOnOutgoingCall(MonitorFragment.this);
        lvEntrances.setAdapter(adapter);
        return view;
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
        // Both identifiers are 7 here.
        return 7;
    }

    @Override
    public int GetIndexack() {
        return 7;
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
            // Rethrown unchecked, so detach fails loudly if the field is missing or inaccessible.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }
}
