/*
 * Shows a band's live readings (battery, heart rate, blood pressure, oxygen, temperature, steps
 * and calories) and its link status. onCreateView binds the views with ButterKnife and registers a
 * receiver for Bluetooth ACL connect and disconnect broadcasts. It also installs a listener on the
 * shared EventDispatcher whose callbacks hop to the UI thread and write to the views only while
 * visibleToUser is true. Pull-to-refresh asks the host activity, through MeasureListener, to
 * connect when connectionState is 0, and in either branch stops the spinner after two seconds.
 * setUserVisibleHint flips visibleToUser and the dispatcher's enabled flag. onDestroyView undoes
 * the setup in order: pending callbacks, dispatcher listener, bindings, then the receiver.
 */
package com.solnefen.xinglian.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solnefen.xinglian.EcgActivity;
import com.solnefen.xinglian.R;

import app.band.command.BleCommander;
import app.bracelet.AppPrefs;
import app.bracelet.EventDispatcher;

public class HomeFragment extends Fragment {

    @BindView(R.id.mTvRealtime_hrdata)
    public TextView mTvRealtimeHrdata;
    @BindView(R.id.mTvHomeBattery)
    public TextView mTvHomeBattery;
    @BindView(R.id.mTvSteps)
    public TextView mTvSteps;
    @BindView(R.id.mTvCalorie)
    public TextView mTvCalorie;
    @BindView(R.id.mTvLinkStatus)
    public TextView mTvLinkStatus;
    @BindView(R.id.mIvCircle)
    public ImageView mIvCircle;
    @BindView(R.id.mTvBp)
    public TextView mTvBp;
    @BindView(R.id.mTvSpo)
    public TextView mTvSpo;
    @BindView(R.id.mTvSt)
    public TextView mTvSt;
    @BindView(R.id.mBtnEcg)
    public Button mBtnEcg;
    @BindView(R.id.mTest02)
    public Button mTest02;
    @BindView(R.id.mSwipeRefreshLayout)
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Held so onDestroyView can release the bindings made for the current view.
     */
    public Unbinder unbinder;
    /**
     * Assigned near the end of onCreateView and null before then, which setUserVisibleHint checks.
     */
    public BleCommander syncManager;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. It
     * only runs the delayed refresh callbacks, and its handleMessage adds nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Stays -1 until the first status callback that arrives while visible; after that it is 1 for
     * status 1 and 0 for any other status. Only 0 makes a refresh ask the host to connect.
     */
    public int connectionState = -1;
    public MeasureListener listener;
    public EventDispatcher.Listener eventListener;

    /**
     * Initialized during construction, before onAttach, when getActivity() still returns null.
     */
    public BleCommander dataManager = BleCommander.getInstance(getActivity());

    /**
     * Implemented by the host activity and picked up in onAttach.
     */
    public interface MeasureListener{
        void connectBand();
        void disconnectBand();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container adds the returned view itself.
        View view = LayoutInflater.from(getActivity()).inflate(2131427397, container, false);
        unbinder = ButterKnife.bind(this, view);
        IntentFilter aclFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        aclFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Registered on the activity once per created view and unregistered in onDestroyView.
        getActivity().registerReceiver(receiver, aclFilter);
        // Loaded once per view and started on mIvCircle when a pair state of 1 arrives.
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(),2130772000);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Example: after status 0, a refresh calls connectBand at once and disconnectBand
                // two seconds later, then hides the spinner. With -1 or 1, only the spinner is
                // hidden.
                if (connectionState == 0){
                    if (listener != null){
                        listener.connectBand();
                    }

                    // Posted on the field's handler, so onDestroyView's
                    // removeCallbacksAndMessages cancels this callback before unbind.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null){
                                listener.disconnectBand();
                            }
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    },2000);
                }else{
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    },2000);
                }
            }
        });

        if (visibleToUser){
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
        }
        mBtnEcg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), EcgActivity.class));
            }
        });
        mTest02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataManager.sendUserFeature(10,0);
            }
        });
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // setListener on the shared dispatcher replaces any previous listener, so only the most
        // recently created view receives events. onDestroyView removes it while it is this view's.
        dispatcher.setListener(eventListener = new EventDispatcher.Listener() {
            // Each callback below follows the same pattern: capture final arguments, post a
            // Runnable to the UI thread, and test visibleToUser when that Runnable runs, not when
            // the event arrives.
            @Override
            public void onCountChanged(final int count) {
                // Callbacks can arrive off the UI thread. getActivity() is checked because the fragment may
                // be detached, and visibleToUser drops updates while the fragment is hidden.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visibleToUser) {
                                mTvHomeBattery.setText(count + "%");
                            }
                        }
                    });
                }
            }

            @Override
            public void onPairState(final int pairState, final int heartRate) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visibleToUser) {
                                // Pair states 0 and 2 reset the heart rate to "--" and stop the
                                // spinning circle. State 1 shows the rate and starts the rotation,
                                // and any other value changes nothing.
                                switch (pairState) {
                                    case 0:
                                    case 2:
                                        mTvRealtimeHrdata.setText("--");
                                        mIvCircle.clearAnimation();
                                        break;
                                    case 1:
                                        mTvRealtimeHrdata.setText(heartRate + "");
                                        mIvCircle.startAnimation(rotateAnimation);
                                        break;
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onStatusChanged(final int status) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visibleToUser) {
                                // connectionState is updated only here, so status changes that
                                // arrive while hidden leave it at its previous value.
                                if (status == 1) {
                                    mTvLinkStatus.setText(2131689521);
                                    connectionState = 1;
                                } else {
                                    mTvLinkStatus.setText(2131689522);
                                    connectionState = 0;
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onSensorData( final float temperature, final int pressureHigh, final int pressureLow,final int spo) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visibleToUser) {
                                // Zero stands for no reading in each field here, so the previous
                                // text stays. Example: 36.6℃ gives 36.6*1.8+32 = 97.88, and
                                // Math.round(978.8) = 979 turns that into 97.9℉.
                                if (temperature != 0){
                                    double tem = temperature;
                                    float fTem = (float) (tem*1.8+32);
                                    fTem = (float) (Math.round(fTem * 10)/10f);
                                    mTvSt.setText(temperature +  "℃/"+ fTem+"℉");
                                }
                                // Blood pressure is shown as "high/low" only when both values are
                                // non-zero.
                                if (pressureHigh != 0 && pressureLow != 0){
                                    mTvBp.setText(pressureHigh + "/" + pressureLow);
                                }
                                if (spo != 0){
                                    mTvSpo.setText(spo + "%");
                                }
                            }
                        }
                    });
                }
            }
            @Override
            public void onMotionData(int month, int step, int cal) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visibleToUser) {
                                mTvSteps.setText(step + "");
                                mTvCalorie.setText(cal + " kcal");
                            }
                        }
                    });
                }
            }
        });



        // By this point the fragment is attached, so getActivity() is non-null. Setting
        // syncManager here lets later visibility changes send the date.
        syncManager = BleCommander.getInstance(getActivity());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        },5000);




        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending refresh callbacks on the handler are cleared, and unbind nulls every bound view.
        handler.removeCallbacksAndMessages(null);
        if (EventDispatcher.getInstance().listener == eventListener) {
            EventDispatcher.getInstance().setListener(null);
        }
        // Unbinding a second time throws, so this pairs one-to-one with the bind in onCreateView.
        unbinder.unbind();
        // Releases the same receiver object registered in onCreateView; unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * A single field instance, so the same object is passed to both register and unregister.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only the two ACL actions, so any other action matches neither
            // branch.
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                AppPrefs.showToast(getActivity(), "蓝牙已连接");


            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // A null device name is concatenated as the text "null".
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();
                AppPrefs.showToast(getActivity(), name + "的连接被断开");
            }
        }
    };
    /**
     * True by default, so events update the views before any visibility hint arrives.
     */
    public boolean visibleToUser = true;

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            // The dispatcher is enabled while this page is visible and disabled when it is hidden.
            EventDispatcher.getInstance().setEnabled(true);
            if (syncManager != null){
                // 1000*60*60*24*7 is 604,800,000, which fits in an int before widening to long, so
                // the timestamp passed is exactly seven days before now.
                syncManager.sendDate(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7);
            }
        } else {
            visibleToUser = false;
            EventDispatcher.getInstance().setEnabled(false);
        }
    }

    /**
     * Set in onCreateView and reused by every pair-state update.
     */
    public Animation rotateAnimation;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement MeasureListener, the ClassCastException is caught and
            // listener stays null, so refresh skips connectBand and disconnectBand.
            listener = (MeasureListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
