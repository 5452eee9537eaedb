/*
 * Fragment that supplies the fragment_music_list layout id and declares fields for a text view,
 * grid, recycler list, banner and refresh layout.
 */
package com.zh.tszj.activity.music.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.baselib.view.NoScrollGridView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;

public class MusicListFragment extends BaseFragment {
    @Override
    protected int onLayoutResID() {
        return R.layout.fragment_music_list;
    }

    /**
     * Empty handler, so clicks dispatched to this fragment have no effect.
     */
    @Override
    public void onClick(View v) {

    }

    TextView txt_more;
    NoScrollGridView gv_careful_list;
    RecyclerView recyclerView;
    Banner banner;
    SmartRefreshLayout refreshLayout;

}
