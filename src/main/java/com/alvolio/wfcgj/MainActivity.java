package com.alvolio.wfcgj;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.service.BackgroundService;
import com.alvolio.wfcgj.ui.fragment.HomeFragment;
import com.alvolio.wfcgj.ui.fragment.MineFragment;
import com.alvolio.wfcgj.ui.fragment.MineOrderFragment;
import com.alvolio.wfcgj.ui.fragment.ShareFragment;
import com.alvolio.wfcgj.utils.FragmentShowUtil;

/**
 * Main screen: four pages (home, share, orders, mine) switched by the tab bar, home first.
 */
public class MainActivity extends BaseActivity {

    @BindView(R.id.rg_tab)
    RadioGroup rgTab;

    private FragmentShowUtil showFragment;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // The tab order in activity_main must match this array.
        Fragment[] fragments = new Fragment[]{
                HomeFragment.newInstance(""),
                ShareFragment.newInstance("分享"),
                MineOrderFragment.newInstance(""),
                MineFragment.newInstance("")};
        showFragment = new FragmentShowUtil(R.id.content, fragments, getFragmentManager());
        selectItem(0);
        // Fetches the unread messages before the mine tab or MsgActivity shows them.
        startService(new Intent(this, BackgroundService.class));
    }

    private void selectItem(int index) {
        showFragment.showItem(index);
        for (int i = 0; i < rgTab.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rgTab.getChildAt(i);
            rb.setChecked(i == index);
            rb.setTextColor(i == index ? getResources().getColor(R.color.maincolor) : 0xff999999);
        }
    }

    @OnClick({R.id.rb_home, R.id.rb_share, R.id.rb_order, R.id.rb_mine})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rb_home:
                selectItem(0);
                break;
            case R.id.rb_share:
                selectItem(1);
                break;
            case R.id.rb_order:
                selectItem(2);
                break;
            case R.id.rb_mine:
                selectItem(3);
                break;
        }
    }
}
