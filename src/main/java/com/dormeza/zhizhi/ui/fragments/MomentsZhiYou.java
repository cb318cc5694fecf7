/*
 * Shows a ListView backed by MoumentsListAdapter over a list of the twenty integers 0 to 19.
 */
package com.dormeza.zhizhi.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.MoumentsListAdapter;

import java.util.ArrayList;

public class MomentsZhiYou  extends Fragment{
    private ListView lv;
    private MoumentsListAdapter madapter;
    private  ArrayList list;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not resolved against the
        // container.
        View view=inflater.inflate(R.layout.fragment_zhiyou,null);
        lv= (ListView) view.findViewById(R.id.lv_zhiyou);
        list = new ArrayList();
        // Fills the data list with the values 0 through 19 before the adapter is created, so the
        // adapter gets 20 items.
        for(int i = 0;i<20;i++){
            list.add(i);
        }
        madapter = new MoumentsListAdapter(getActivity(),list);
        lv.setAdapter(madapter);
        return view;
    }
}
