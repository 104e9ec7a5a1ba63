/*
 * Lists the user's favourite books or favourite events, taken from the local database through
 * DBHelper, with a radio group switching between the two adapters. isEvent records which tab is
 * showing; the click handler uses it to pick the detail screen, and update uses it to reload only
 * that tab's data. On each resume two messages with HttpHelper results are sent to the
 * application's shared threadHandler. Tab changes take effect only when application.checkLogin
 * returns true.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.underworld.UnderwordDetails2Activity;
import com.garveto.jinyong.adapter.BookFavoriteAdapter;
import com.garveto.jinyong.adapter.EventFavoriteAdapter;
import com.garveto.jinyong.dao.Favorite;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;

import java.util.Observable;

public class FavoriteActivity extends BaseActivity {

    @ViewInject(R.id.favorite_listview)
    private ListView favorite_listview;

    @ViewInject(R.id.section_menu)
    private RadioGroup section_menu;
    private BookFavoriteAdapter bookFavoriteAdapter;
    private EventFavoriteAdapter eventFavoriteAdapter;

    /**
     * True while the events tab is selected. It also decides which Intent extra name carries the
     * favourite's id.
     */
    private boolean isEvent = false;

    @Override
    public void setTitleBar() {
        setTitleText(R.string.title_favorite)
                .showBackButton(1);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        // Both adapters start with the current database rows, so switching tabs only swaps the
        // adapter and refreshes its data.
        bookFavoriteAdapter = new BookFavoriteAdapter(FavoriteActivity.this, DBHelper.getBookFavorites());
        eventFavoriteAdapter = new EventFavoriteAdapter(FavoriteActivity.this, DBHelper.getEventFavorites());
        // Selects the book tab first; the checked-change handler then attaches the book adapter.
        section_menu.check(R.id.btn_listen_library);
    }

    @OnRadioGroupCheckedChange(R.id.section_menu)
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        // When the login check fails, neither the adapter nor isEvent changes, so the list keeps
        // what it showed before.
        if (application.checkLogin(this)){
            Handler handler = MyApplication.threadHandler;
            switch (i){
                case R.id.btn_listen_library:
                    favorite_listview.setAdapter(bookFavoriteAdapter);
                    bookFavoriteAdapter.setDatas(DBHelper.getBookFavorites());
                    isEvent = false;
                    break;
                case R.id.btn_under_world:
                    favorite_listview.setAdapter(eventFavoriteAdapter);
                    eventFavoriteAdapter.setDatas(DBHelper.getEventFavorites());
                    isEvent = true;
                    break;
            }
        }

    }

    @OnItemClick(R.id.favorite_listview)
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Takes the row from whichever adapter is attached, so the item type depends on the
        // current tab. The isEvent branch then chooses the event or book detail screen.
        Favorite favorite = (Favorite)adapterView.getAdapter().getItem(i);
        Intent intent = new Intent();
        if (isEvent){
            intent.setClass(this, UnderwordDetails2Activity.class);
            intent.putExtra("eventId", favorite.id);
        } else {
            intent.setClass(this, BookDetailsActivity.class);
            intent.putExtra("bookId", favorite.id);
        }
        startActivity(intent);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (isEvent){
            eventFavoriteAdapter.setDatas(DBHelper.getEventFavorites());
        }else {
            bookFavoriteAdapter.setDatas(DBHelper.getBookFavorites());
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        Handler handler = MyApplication.threadHandler;
        // Sends messages with what codes 8 and 9 to the shared handler, carrying the book and
        // event favourites results from HttpHelper. The messages are handled on that handler's
        // thread, not in this activity.
        handler.sendMessage(handler.obtainMessage(8, HttpHelper.bookfavorites()));
        handler.sendMessage(handler.obtainMessage(9, HttpHelper.eventfavorites()));
    }
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_favorite;
    }
}
