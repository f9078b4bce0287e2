/*
 * Shows a home screen of entry tiles loaded in the background, and sends each tap to a web page,
 * child-care, square or mall screen, or to a nearby-school list. onActivityCreated binds the
 * views, gives the adapter an empty list and starts BoardsPublicRoboAsyncTask with this fragment
 * as its callback. onSuccess then refills that shared list and refreshes the grid. The
 * "schoolList" entry is not put in the grid; it sets up the header instead. Its click may need a
 * location first, which arrives later through onfinish. The task is cancelled on detach, and the
 * advert view follows the resume, pause and destroy callbacks.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.advert.demo.AdvertView;
import com.costum.android.widget.NoneScrollGridView;
import com.bralanor.childcare.ChildMainActivity;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.home.adapter.HomeItemAdapter;
import com.bralanor.square.SquareMainActivity;
import com.bralanor.utils.BaiduLocUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.PropertiesConfig;
import com.cylavo.asynctask.AsyncTaskCallBack;
import com.cylavo.asynctask.BoardsPublicRoboAsyncTask;
import com.cylavo.dto.v2.HomeResponse;
import com.cylavo.dto.v2.HomeResponseData;

import cylavo.adkcore.SystemConfigManager;

import java.util.ArrayList;
import java.util.List;

public class HomeCylavoFragment extends RoboSherlockFragment implements BaiduLocUtil.BaiduLocCallBack ,AsyncTaskCallBack {
    /**
     * Wraps the same list instance as items, so clearing and adding to items and then calling
     * notifyDataSetChanged is enough to redraw the grid.
     */
    HomeItemAdapter adapter;

    ArrayList<HomeResponseData> items;
    /**
     * Kept in a field so that onDetach can cancel a load that is still running.
     */
    BoardsPublicRoboAsyncTask task;
    private NoneScrollGridView gridView;
    private AdvertView advertView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    };
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_cylavo, container, false);
        return view;
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here through getView(), so this relies on onCreateView having
        // returned the inflated layout.
        advertView = (AdvertView) getView().findViewById(R.id.home_advertview);

        gridView=(NoneScrollGridView) getView().findViewById(R.id.cylavo_gridview);
        // Starts empty; the grid shows nothing until onSuccess delivers data.
        items=new ArrayList<HomeResponseData>();
        adapter=new HomeItemAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id checks below run in order and each ends with return, so the first match
                // wins and later branches never see that item.
                HomeResponseData event=(HomeResponseData) adapter.getItem(position);
                
                // Opens the item's parameters as a URL; if parameters are null or empty the tap
                // does nothing.
                if ("commonWeal".equals(event.getId())) {
                    if (event.getParameters()!=null&&event.getParameters().length()>0) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("weburl", event.getParameters());
                        intent.putExtra("title", event.getDisplayName());
                        intent.putExtra("permission", event.getPermission());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
                    }
                    return;
                }
                
                // "kb" opens the child-care screen with permission "1" and no "modle" extra.
                if ("kb".equals(event.getId())) {
                    Intent intent = new Intent(getActivity(), ChildMainActivity.class);
                    intent.putExtra("permission", "1");
                    intent.putExtra("title", event.getDisplayName());
                    intent.putExtra("id", event.getId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
                    return;
                }
                
                // "61club" and "headMaster" share one screen setup, with permission "0" and the
                // "fragmentparentchildtabloid" mode.
                if ("61club".equals(event.getId())||"headMaster".equals(event.getId())) {
                    Intent intent = new Intent(getActivity(), ChildMainActivity.class);
                    intent.putExtra("permission", "0");
                    intent.putExtra("title", event.getDisplayName());
                    intent.putExtra("id", event.getId());
                    intent.putExtra("modle", "fragmentparentchildtabloid");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
                    return;
                }
                
                // Takes its URL, title and permission from configuration rather than from the
                // item, and starts without the slide animation the other branches use.
                if ("Mall".equals(event.getId())) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("weburl", PropertiesConfig.getMallUrl(getActivity()));
                    intent.putExtra("title", SystemConfigManager.getInstance().AppSettings("Mall.title"));
                    intent.putExtra("permission", SystemConfigManager.getInstance().AppSettings("Mall.permission"));
                    startActivity(intent);
                    return;
                }
                if ("plazaActivity".equals(event.getId())) {
                    Intent intent = new Intent(getActivity(), SquareMainActivity.class);
                    intent.putExtra("permission", "0");
                    intent.putExtra("title", event.getDisplayName());
                    intent.putExtra("id", event.getId());
                    intent.putExtra("modle", "main");
                    // loc stays null unless a location is already available; a first value of 1000
                    // is also treated as no fix, so {1000, ...} is sent as a null "loc" extra.
                    double[] loc=null;
                    if (BaiduLocUtil.getInstance().isLocation()) {
                         loc=BaiduLocUtil.getInstance().getLocFormSelf();
                         if (loc[0]==1000) {
                            loc=null;
                        }
                    }
                    intent.putExtra("loc",loc);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
                    return;
                }
                
                // Catch-all for other ids: a target starting with "web", such as "webview", opens
                // the parameters URL. getTarget() is dereferenced here, so such items need a
                // non-null target, and items matching no branch are ignored.
                if (event.getTarget().startsWith("web")) {
                    if (event.getParameters()!=null&&event.getParameters().length()>0) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("weburl", event.getParameters());
                        intent.putExtra("title", event.getDisplayName());
                        intent.putExtra("permission", event.getPermission());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
                    }
                    return;
                }
            }
        });
        
        // Results come back through onSuccess, onException and cancel, with this fragment as the
        // callback.
        task = new BoardsPublicRoboAsyncTask(getActivity(), this);
        
        task.execute();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling here stops a load from finishing after the fragment has left its activity.
        if (task!=null) {
            task.cancel(true);
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    };
    @Override
    public void onResume() {
        super.onResume();
        // advertView is set in onActivityCreated, so these forwards assume that method has already
        // run.
        advertView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        advertView.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        advertView.onDestroy();
    }

    @Override
    public void onSuccess(String name, Object object) {
        // A null getActivity() means the fragment is detached, and the result is dropped.
        if (object!=null && object instanceof HomeResponse && getActivity()!=null) {
            List<HomeResponseData> list=((HomeResponse)object).getData();
            // A null or empty list leaves the current tiles in place instead of clearing them.
            if (list!=null&&list.size()>0) {
                items.clear();
                for (HomeResponseData event : list) {
                    // Each "schoolList" entry resets the header text and listener, so if several
                    // arrive, the last one wins.
                    if ("schoolList".equals(event.getId())) {
                        initShoolList(event);
                        continue;
                    }
                    items.add(event);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    
    private void initShoolList( final HomeResponseData event) {
        // A null display name shows as an empty title.
        TextView mFragmentTitle = (TextView) getView().findViewById(R.id.fragment_name);
        mFragmentTitle.setText(event.getDisplayName() == null ? "" : event.getDisplayName());
        getView().findViewById(R.id.fragment_name_liner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "schoolList" target opens the school screen directly; any other target needs a
                // location first.
                if ("schoolList".equals(event.getTarget())) {
                    Intent intent = new Intent(getActivity(), NewContainerActivity.class);
                    intent.putExtra("title", event.getDisplayName());
                    intent.putExtra("type", "homeShool");
                    startActivity(intent);
                }else {
                    if (BaiduLocUtil.getInstance().isLocation()) 
                    {
                        double[] loc=BaiduLocUtil.getInstance().getLocFormSelf();
                        // Uses the cached location unless its first value is 1000; otherwise it
                        // asks for a new fix, which is handled in onfinish.
                        if (loc[0]!=1000) {
                            toShoolsList(loc , event.getDisplayName());
                        }else {
                            startLoc();
                        }
                    }else {
                        startLoc();
                    }
                   
                }
                
            }
        });
    }
    private void startLoc() {
        // The result is delivered to onfinish on this fragment.
        BaiduLocUtil.getInstance().start(this);
    }
    /**
     * The screen title is fixed text, and the title argument is not put in the intent.
     */
    public void toShoolsList(double[] loc,String title){
        Intent intent = new Intent(getActivity(), NewContainerActivity.class);
        intent.putExtra("type", "shoolslist");
        intent.putExtra("title", "幼儿园列表");
        intent.putExtra("loc", loc);
        startActivity(intent);
    }

    @Override
    public void onException(String name, String description) {
    }
    
    @Override
    public void cancel(String name) {}

    @Override
    public void onfinish(double[] loc) {
        // A first value of 10000 shows a failure toast; any other value, for example {31.2,
        // 121.5}, opens the list with that location.
        if (loc[0]!=10000) {
            toShoolsList(loc , null);
        }else {
            ToastShow.show(getActivity(), "获取地理位置失败，不能查看附近幼儿园列表");
            
        }
    }
}
