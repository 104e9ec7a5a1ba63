/*
 * Password recovery screen with a RadioGroup serving as tabs over a ViewPager. The pager holds the
 * phone page and, except in the DM flavor, the email page. The two listeners drive each other:
 * picking a tab turns the page, and swiping to a page checks the matching tab. The "way" extra
 * picks the starting page, with 1 or a missing extra meaning phone.
 */
package com.garveto.jinyong.activity.myself.password;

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
import com.garveto.jinyong.utils.FlavorUtil;

import java.util.ArrayList;
import java.util.List;

public class ForgetPasswordActivity extends BaseActivity {

	@ViewInject(R.id.vp_find_pwd)
	private ViewPager vp_find_pwd = null;	
	
	@ViewInject(R.id.rg_forget_pwd)
	private RadioGroup rg_forget_pwd = null;
	
	private PhoneFindPwdFragment phoneFragment;
	
	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_forget_password), R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		rg_forget_pwd.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		vp_find_pwd.addOnPageChangeListener(new MyOnPageChangeListener());
		
		List<Fragment> list = new ArrayList<Fragment>();
		phoneFragment = new PhoneFindPwdFragment();
		EmaiFindPwdFragment emailFragment = new EmaiFindPwdFragment();
		// The adapter keeps this same list object, so the fragments added below are present once
		// the adapter is set on the pager.
		FindPwsFragmentAdapter adapter = new FindPwsFragmentAdapter(getSupportFragmentManager(), list);
		list.add(phoneFragment);
		// In the DM flavor only the phone page exists, and the tabs are hidden.
		if (FlavorUtil.isDM()) {
			rg_forget_pwd.setVisibility(View.GONE);
		} else {
			list.add(emailFragment);
		}
		
		vp_find_pwd.setAdapter(adapter);
		
		// page 0 is the phone page, page 1 the email page
		int way = getIntent().getIntExtra("way", 1);
		if(way == 1){
			// Checking a tab also fires MyOnCheckedChangeListener, registered above, which moves
			// the pager; the setCurrentItem call that follows asks for the same page.
			rg_forget_pwd.check(R.id.rb_phone_find);
			vp_find_pwd.setCurrentItem(0);
		}else{
			rg_forget_pwd.check(R.id.rb_email_find);
			vp_find_pwd.setCurrentItem(1);
		}
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_forget_password;
	}

	private class FindPwsFragmentAdapter extends FragmentPagerAdapter {
		List<Fragment> list;
		public FindPwsFragmentAdapter(FragmentManager fm, List<Fragment>list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			// Both branches yield the list size: 1 in the DM flavor, otherwise 2.
			return list.size() == 0 ? 0 : list.size();
		}
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Positions follow the order the fragments were added: 0 is phone, 1 is email.
			if(position == 0){
				rg_forget_pwd.check(R.id.rb_phone_find);
			}else if(position == 1){
				rg_forget_pwd.check(R.id.rb_email_find);
			}
		}
		
	}
	
	private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId == R.id.rb_phone_find){
				vp_find_pwd.setCurrentItem(0);
			}else if(checkedId == R.id.rb_email_find){
				vp_find_pwd.setCurrentItem(1);
			}
		}
		
	}
}
