/*
 * Hosts the password-recovery pages in a ViewPager, phone first and email second. A radio group is
 * kept in step with the pager in both directions. The "way" extra picks the starting page: 1 or
 * absent opens phone, and any other value opens email. When FlavorUtil.isDM() is true, only the
 * phone page is added and the radio group is hidden.
 */
package com.garveto.jinyong.activity.myself;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.password.PhoneFindPwdFragment;
import com.garveto.jinyong.util.FlavorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {
    @ViewInject(R.id.rg_forget_pwd)
    private RadioGroup rg_forget_pwd;
    @ViewInject(R.id.vp_find_pwd)
    private ViewPager vp_find_pwd;

    private PhoneFindPwdFragment f ;
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_forget_password),R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        rg_forget_pwd.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        vp_find_pwd.addOnPageChangeListener(new MyOnPageChangeListener());
        // The adapter is built with this list before the fragments are added. It keeps the same
        // list object, so the additions below are present once setAdapter runs.
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        f = new PhoneFindPwdFragment();
        EmaiFindPwdFragment f2 = new EmaiFindPwdFragment();
        FindPwsFragmentAdapter fragmentAdapter = new FindPwsFragmentAdapter(getSupportFragmentManager(), list);

        list.add(f);//手机验证码
        if (!FlavorUtil.isDM()) {
            list.add(f2);//邮箱验证码
        } else {
            rg_forget_pwd.setVisibility(View.GONE);
        }
        vp_find_pwd.setAdapter(fragmentAdapter);
        // Defaults to 1, so an intent without "way" opens the phone page.
        int way = getIntent().getIntExtra("way", 1);
        if (way == 1) {
            //手机验证
            rg_forget_pwd.check(R.id.rb_phone_find);
            vp_find_pwd.setCurrentItem(0);
        } else {
            //邮箱验证
            rg_forget_pwd.check(R.id.rb_email_find);
            vp_find_pwd.setCurrentItem(1);
        }

    }

    /**
     * Maps radio ids to pages: phone is page 0 and email is page 1. The two listeners call each
     * other without looping, because RadioGroup.check ignores the id already checked and
     * setCurrentItem on the current page raises no page selection.
     */
    private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (i == R.id.rb_phone_find) {
                vp_find_pwd.setCurrentItem(0);
            } else if (i == R.id.rb_email_find) {
                vp_find_pwd.setCurrentItem(1);
            }

        }
    }
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            if (i == 0) {
                rg_forget_pwd.check(R.id.rb_phone_find);
            } else if (i == 1) {
                rg_forget_pwd.check(R.id.rb_email_find);
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
    private class FindPwsFragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> list;

        public FindPwsFragmentAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {

            // The page count is the list size: two pages, or one when only the phone page was
            // added.
            return (list.size() == 0) ? 0 : list.size();
        }
    }
}
