/*
 * Shows the user's favourite books or events in one list, switched by a radio group. Each tab
 * change first passes a login check. It then puts that tab's adapter on the list, reloads it from
 * DBHelper and sets the isEvent flag, which later decides whether a click opens a book or an event
 * detail screen. onResume posts book and event favourite requests to MyApplication.threadHandler.
 * update, called as an Observer, reloads the shown tab from the database.
 */
package com.garveto.jinyong.activity.myself;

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
     * Records which tab is shown; onItemClick and update rely on it matching the adapter currently
     * on the list.
     */
    private boolean isEvent = false;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_favorite;
    }

    @Override
    public void setTitleBar() {
        setTitleText(R.string.title_favorite).showBackButton(1);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        bookFavoriteAdapter = new BookFavoriteAdapter(this, DBHelper.getBookFavorites());
        eventFavoriteAdapter = new EventFavoriteAdapter(this, DBHelper.getEventFavorites());
        // Selecting the book tab here runs onCheckedChanged, which is where the list first gets an
        // adapter.
        section_menu.check(R.id.btn_listen_library);
    }

    @OnRadioGroupCheckedChange(R.id.section_menu)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // When the login check fails, neither the adapter nor isEvent changes, so the list keeps
        // what it showed before.
        if (MyApplication.checkLogin(this)) {
            switch (checkedId) {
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
                default:
                    break;
            }
        }
    }

    @OnItemClick(R.id.favorite_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list's current adapter, and isEvent picks the detail screen and
        // extra key. For example, on the event tab the id goes as eventId to
        // UnderwordDetails2Activity.
        Favorite favorite = (Favorite) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        if (isEvent) {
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
        // Only the shown tab's adapter is reloaded; the other reloads when its tab is chosen.
        if (isEvent) {
            eventFavoriteAdapter.setDatas(DBHelper.getEventFavorites());
        } else {
            bookFavoriteAdapter.setDatas(DBHelper.getBookFavorites());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 8: book favorites request, 9: event favorites request
        Handler handler = MyApplication.threadHandler;
        // The requests are queued on the shared handler as messages, so onResume returns without
        // waiting for them.
        handler.sendMessage(handler.obtainMessage(8, HttpHelper.bookfavorites()));
        handler.sendMessage(handler.obtainMessage(9, HttpHelper.eventfavorites()));
    }
}
