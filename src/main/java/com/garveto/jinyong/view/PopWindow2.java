/*
 * Shows a full-screen drop-down popup of eight check boxes and records each tick as a one-entry
 * map from a fixed slot number to the box's text. It takes its category list in the constructor
 * and keeps it per instance. getPopWindow shows the popup first and then wires the listeners in
 * findView. Ticks append maps to search. The confirm click logs each recorded map, passes
 * searchCategory to the listener and dismisses.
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
import java.util.Map;

public class PopWindow2 {
	private Context context;
	private PopupWindow popupWindow;
	private final List<CategoriesTo> category;
	/**
	 * One single-entry map per tick, in tick order. An untick neither adds nor removes, so this
	 * list only grows for the life of the instance.
	 */
	private List<Map<Integer,String>> search;
	/**
	 * Created empty in the constructor and handed to the listener on confirm.
	 */
	private List<HashMap<String ,List<LabelEntity>>> searchCategory;

	public PopWindow2(Context context,List<CategoriesTo> category) {
		this.context = context;
		this.search = new ArrayList<Map<Integer,String>>();
		this.searchCategory = new ArrayList<HashMap<String ,List<LabelEntity>>>();
		this.category=category;
	}
	
	
	public void getPopWindow(View view) {
		View popWindow_content = View.inflate(context,
				R.layout.directory_pop2, null);

		popupWindow = new PopupWindow(popWindow_content,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		
		popupWindow.showAsDropDown(view);
		// Wiring after showAsDropDown still comes before any user event, because both calls run in
		// this one UI-thread call.
		findView(popWindow_content);
	}
	private void findView(View popWindow_content) {
		Button button = (Button) popWindow_content.findViewById(R.id.directory_pop_btn);
		// popWindow 空白处
		LinearLayout ll_pop_dismiss = (LinearLayout) popWindow_content
				.findViewById(R.id.ll_pop_dismiss);
		//一级分类
		CheckBox rb_search_1_1 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_1_1);
		CheckBox rb_search_1_2 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_1_2);
		CheckBox rb_search_1_3 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_1_3);
		CheckBox rb_search_1_4 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_1_4);
		//二级分类
		CheckBox rb_search_2_1 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_2_1);
		CheckBox rb_search_2_2 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_2_2);
		CheckBox rb_search_2_3 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_2_3);
		CheckBox rb_search_2_4 = (CheckBox) popWindow_content.findViewById(R.id.rb_search_2_4);
		// Empty body, so it changes nothing before the listeners are set.
		setChecked();
		button.setOnClickListener(new MyOnCliclListener());
		ll_pop_dismiss.setOnClickListener(new MyOnCliclListener());
		rb_search_1_1.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_1_2.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_1_3.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_1_4.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

		rb_search_2_1.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_2_2.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_2_3.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		rb_search_2_4.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
	
	}
	private void setChecked(){
	}
	class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean b) {
			String name=arg0.getText().toString();
			// Slots 1 to 4 are the first-row boxes and 5 to 8 the second row. For example, ticking
			// rb_search_2_2 whose text is "A" yields {6="A"}.
			Map<Integer, String> map=new HashMap<Integer, String>();
			switch (arg0.getId()) {
			case R.id.rb_search_1_1:
				if(b){
					map.put(1, name);
				}
				break;
			case R.id.rb_search_1_2:
				if(b){
					map.put(2, name);
				}
				break;
			case R.id.rb_search_1_3:
				if(b){
					map.put(3, name);
				}
				break;
			case R.id.rb_search_1_4:
				if(b){
					map.put(4, name);
				}
				break;
			case R.id.rb_search_2_1:
				if(b){
					map.put(5, name);
				}
				break;
			case R.id.rb_search_2_2:
				if(b){
					map.put(6, name);
				}
				break;
			case R.id.rb_search_2_3:
				if(b){
					map.put(7, name);
				}
				break;
			case R.id.rb_search_2_4:
				if(b){
					map.put(8, name);
				}
				break;
			}
			Log.e("TAG", "map == "+map.size());
			// An untick or an unmatched id leaves the map empty, and empty maps are not stored.
			if(map.size()!=0){
				search.add(map);
			}
		}
		
	}
	private class MyOnCliclListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.directory_pop_btn:
				// Each stored map is only logged. The inner j loop from 0 to 8 has an empty body,
				// and result is dropped at the end of each pass.
				for (int i = 0; i < search.size(); i++) {
					HashMap<String ,List<LabelEntity>> result=new HashMap<String ,List<LabelEntity>>();
					Log.e("TAG", "search "+i+" == "+search.get(i));
					for (int j = 0; j < 9; j++) {
					}
				}
				// Called with no null check, so setOnSearchListener must run before the user can
				// press confirm.
				onSearchListener.onSearch(searchCategory);
			default:
				break;
			}

			// Reached from the confirm button and the blank area alike, so either closes the
			// popup.
			popupWindow.dismiss();
		}

	}
	
	/**
	 * Held per instance, so each PopWindow2 keeps its own listener.
	 */
	private OnSearchListener onSearchListener;
	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	public interface OnSearchListener{
		void onSearch(List<HashMap<String, List<LabelEntity>>> searchCategory);
	}

}
