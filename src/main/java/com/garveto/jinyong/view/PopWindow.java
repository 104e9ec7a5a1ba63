/*
 * Shows a full-screen drop-down popup of up to nine label check boxes filled from the shared
 * static category list. It collects the labels the user ticks and, on the confirm button, hands
 * them to a registered listener keyed by category header. getPopWindow inflates the layout and
 * calls findView, which fills and wires the boxes before the popup is created and shown.
 * Check-change events add or remove LabelEntity objects in lables1 (first category) and lables2
 * (second category). The click handler copies the non-empty lists into map, calls the listener and
 * dismisses. The category list and the listener are static, so every instance reads the same ones.
 */
package com.garveto.jinyong.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.LabelEntity;
import com.garveto.jinyong.to.CategoriesTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopWindow {
	private Context context;
	private PopupWindow popupWindow;
	/**
	 * Static and shared by every instance. It must hold the categories before getPopWindow runs,
	 * because setOption reads it while building the view and both listeners index into its first
	 * two entries.
	 */
	public static List<CategoriesTo> category=new ArrayList<CategoriesTo>();
	private CheckBox rb_search_1_1;
	private CheckBox rb_search_1_2;
	private CheckBox rb_search_1_3;
	private CheckBox rb_search_1_4;
	private CheckBox rb_search_1_5;
	private CheckBox rb_search_2_1;
	private CheckBox rb_search_2_2;
	private CheckBox rb_search_2_3;
	private CheckBox rb_search_2_4;
	/**
	 * Result handed to the listener, mapping a category header to its ticked labels. It lives on
	 * the instance and is never cleared, so a later confirm on the same instance still carries the
	 * entries put by an earlier one.
	 */
	HashMap<String ,List<LabelEntity>> map=new HashMap<String ,List<LabelEntity>>();
	/**
	 * Labels ticked in the first category's boxes (rb_search_1_x); lables2 holds those of the
	 * second category's boxes.
	 */
	ArrayList<LabelEntity> lables1=new ArrayList<LabelEntity>();
	ArrayList<LabelEntity> lables2=new ArrayList<LabelEntity>();

	public PopWindow(Context context) {
		this.context = context;
	}


	public void getPopWindow(View view) {
		View popWindow_content = View.inflate(context,
				R.layout.directory_pop, null);

		// findView runs before the PopupWindow exists because it only touches the inflated views.
		// popupWindow is used only in the click handler, which cannot fire until the popup is
		// shown.
		findView(popWindow_content);
		// MATCH_PARENT in both directions with focusable true, so the popup fills the space below
		// the anchor and takes touch and key input.
		popupWindow = new PopupWindow(popWindow_content,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		popupWindow.showAsDropDown(view);

	}
	private void findView(View popWindow_content) {
		Button button = (Button) popWindow_content.findViewById(R.id.directory_pop_btn);
		// popWindow 空白处
		LinearLayout ll_pop_dismiss = (LinearLayout) popWindow_content
				.findViewById(R.id.ll_pop_dismiss);
		//一级分类
		rb_search_1_1 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_1_1);
		rb_search_1_2 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_1_2);
		rb_search_1_3 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_1_3);
		rb_search_1_4 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_1_4);
		rb_search_1_5 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_1_5);
		//二级分类
		rb_search_2_1 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_2_1);
		rb_search_2_2 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_2_2);
		rb_search_2_3 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_2_3);
		rb_search_2_4 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_2_4);
		//设置标签
		setOption();
		setChecked();
		// The confirm button and the blank area share one click listener, which tells them apart
		// by view id.
		button.setOnClickListener(new MyOnCliclListener());
		ll_pop_dismiss.setOnClickListener(new MyOnCliclListener());
		rb_search_1_1.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_1_2.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_1_3.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_1_4.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_1_5.setOnCheckedChangeListener(new MyOnCheckedChangeListener());


		rb_search_2_1.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_2_2.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_2_3.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_2_4.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
	
	}
	/**
	 * Walks every label of every category and reads its name without storing it, so it changes no
	 * state.
	 */
	private void setChecked(){
		for (int i = 0; i < category.size(); i++) {
			CategoriesTo c = category.get(i);
			for (int j = 0; j < c.getLabels().size(); j++) {
				c.getLabels().get(j).getName();
			}
		}
	}
	/**
	 * 获取数据并设置标签
	 */
	private void setOption(){
		// Maps category index i and label index j onto a box. When i is 0, labels 0 to 4 go to
		// rb_search_1_1 to rb_search_1_5; when i is 1, labels 0 to 3 go to rb_search_2_1 to
		// rb_search_2_4. Further labels and categories get no box; for example, j = 2 in i = 1
		// lands on rb_search_2_3. Each filled box is made visible, shows the label name and
		// carries the label id as its tag, which the uncheck path reads.
		for (int i = 0; i < category.size(); i++) {
			CategoriesTo c = category.get(i);
			for (int j = 0; j < c.getLabels().size(); j++) {
				LabelEntity l = c.getLabels().get(j);
				if(i==0){
					switch (j) {
					case 0:
						rb_search_1_1.setVisibility(View.VISIBLE);
						rb_search_1_1.setText(l.getName());
						rb_search_1_1.setTag(l.getId());
						break;
					case 1:
						rb_search_1_2.setVisibility(View.VISIBLE);
						rb_search_1_2.setText(l.getName());
						rb_search_1_2.setTag(l.getId());
						break;
					case 2:
						rb_search_1_3.setVisibility(View.VISIBLE);
						rb_search_1_3.setText(l.getName());
						rb_search_1_3.setTag(l.getId());
						break;
					case 3:
						rb_search_1_4.setVisibility(View.VISIBLE);
						rb_search_1_4.setText(l.getName());
						rb_search_1_4.setTag(l.getId());
						break;
					case 4:
						rb_search_1_5.setVisibility(View.VISIBLE);
						rb_search_1_5.setText(l.getName());
						rb_search_1_5.setTag(l.getId());
						break;
					}
				}else if(i==1){
					switch (j) {
					case 0:
						rb_search_2_1.setVisibility(View.VISIBLE);
						rb_search_2_1.setText(l.getName());
						rb_search_2_1.setTag(l.getId());
						break;
					case 1:
						rb_search_2_2.setVisibility(View.VISIBLE);
						rb_search_2_2.setText(l.getName());
						rb_search_2_2.setTag(l.getId());
						break;
					case 2:
						rb_search_2_3.setVisibility(View.VISIBLE);
						rb_search_2_3.setText(l.getName());
						rb_search_2_3.setTag(l.getId());
						break;
					case 3:
						rb_search_2_4.setVisibility(View.VISIBLE);
						rb_search_2_4.setText(l.getName());
						rb_search_2_4.setTag(l.getId());
						break;
					}
				}
			}
			
		}
	}
	/**
	 * On a tick, finds the LabelEntity by the same fixed positions setOption uses and appends it
	 * to lables1 or lables2. On an untick, it drops entries whose id equals the box tag. Ticking a
	 * box needs category to have that entry and label position.
	 */
	class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean b) {
			String name=arg0.getText().toString();
			if(b){
				LabelEntity labelEntity=null;
				switch (arg0.getId()) {
				case R.id.rb_search_1_1:
					labelEntity=category.get(0).getLabels().get(0);
					break;
				case R.id.rb_search_1_2:
					labelEntity=category.get(0).getLabels().get(1);
					break;
				case R.id.rb_search_1_3:
					labelEntity=category.get(0).getLabels().get(2);
					break;
				case R.id.rb_search_1_4:
					labelEntity=category.get(0).getLabels().get(3);
					break;
				case R.id.rb_search_1_5:
					labelEntity=category.get(0).getLabels().get(4);
					break;
				case R.id.rb_search_2_1:
					labelEntity=category.get(1).getLabels().get(0);
					break;
				case R.id.rb_search_2_2:
					labelEntity=category.get(1).getLabels().get(1);
					break;
				case R.id.rb_search_2_3:
					labelEntity=category.get(1).getLabels().get(2);
					break;
				case R.id.rb_search_2_4:
					labelEntity=category.get(1).getLabels().get(3);
					break;
				}
				// First-row ids feed lables1 and second-row ids feed lables2, matching the header
				// each list is later stored under.
				switch (arg0.getId()) {
				case R.id.rb_search_1_1:
				case R.id.rb_search_1_2:
				case R.id.rb_search_1_3:
				case R.id.rb_search_1_4:
				case R.id.rb_search_1_5:
					lables1.add(labelEntity);
					break;
				case R.id.rb_search_2_1:
				case R.id.rb_search_2_2:
				case R.id.rb_search_2_3:
				case R.id.rb_search_2_4:
					lables2.add(labelEntity);
					break;
				}
			}else{
				// The tag is the Integer label id set in setOption, so this unboxing relies on
				// setOption having tagged the box.
				int id=(Integer) arg0.getTag();
				for (int i = 0; i < lables1.size(); i++) {
					if(id==lables1.get(i).getId()){
						lables1.remove(i);
						Log.e("TAG", "lables1.size() == "+lables1.size());
					}
				}
				for (int i = 0; i < lables2.size(); i++) {
					if(id==lables2.get(i).getId()){
						lables2.remove(i);
						Log.e("TAG", "lables2.size() == "+lables2.size());
					}
				}
				
			}
		}
		
	}
	private class MyOnCliclListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the confirm button builds a result; the blank area's id falls to default and
			// just closes the popup.
			switch (v.getId()) {
			case R.id.directory_pop_btn:
				// A list is put only when non-empty, keyed by the header of category 0 or 1, so a
				// category with nothing ticked is absent from the map.
				if(lables1.size()!=0){
					map.put(category.get(0).getHeader(), lables1);
				}
				if(lables2.size()!=0){
					map.put(category.get(1).getHeader(), lables2);
				}
				// With no listener registered the result is dropped, but the popup still closes
				// below.
				if (onSearchListener!=null) {
					onSearchListener.onSearch(map);
				}			
			default:
				break;
			}

			// Reached for both the confirm button and the blank area, so either one closes the
			// popup.
			popupWindow.dismiss();
		}

	}
	/**
	 * Static, so calling setOnSearchListener on any instance replaces the listener for all
	 * PopWindow instances.
	 */
	private static OnSearchListener onSearchListener;
	public void setOnSearchListener(OnSearchListener onSearchListener) {
		PopWindow.onSearchListener = onSearchListener;
	}

	public interface OnSearchListener{
		void onSearch(HashMap<String ,List<LabelEntity>> map);
	}
}
