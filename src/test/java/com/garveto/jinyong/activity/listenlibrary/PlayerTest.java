package com.garveto.jinyong.activity.listenlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.IPlayerService;
import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.HistoryTo;
import com.garveto.jinyong.utils.GsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlayerTest extends AppTest {

    static final String HOST = System.getProperty("jinyong.host");

    static Intent fromTheBookPage(int position, int offset) {
        return new Intent().putExtra("action", "start").putExtra("position", position).putExtra("offset", offset)
                .putExtra("bookid", 1).putExtra("book_icon", HOST + "/covers/book1.png")
                .putExtra("book_title", "射雕英雄传").putExtra("book_totle_size", 12000L);
    }

    @Test
    public void theBookPlayerPlaysTheSectionFromTheOffsetAndKeepsProgress() throws Exception {
        login();
        PlayerService service = playerService(HOST + "/audio/102.mp3", 120000);
        for (int id : new int[]{101, 103}) media(HOST + "/audio/" + id + ".mp3", 120000);
        IPlayerService player = IPlayerService.Stub.asInterface(service.onBind(new Intent()));
        ActivityController<PlayerActivity4> controller = Robolectric.buildActivity(PlayerActivity4.class, fromTheBookPage(1, 30)).setup();
        PlayerActivity4 activity = controller.get();
        until(player::isPlaying);
        assertEquals(1, player.getCurrentPosition());
        assertTrue(player.getSeekPosition() >= 30000);
        until(() -> "第02章".equals(((TextView) activity.findViewById(R.id.tv_play_title)).getText().toString()));
        assertEquals(120000, ((SeekBar) activity.findViewById(R.id.player_progress)).getMax());

        click(activity.findViewById(R.id.btn_play));
        until(() -> !player.isPlaying());
        HistoryTo history = new GsonUtil().parseJson(call(cb -> HttpHelper.getHistory(1, cb)), HistoryTo.class);
        assertEquals(102, history.getSection().getId());
        assertTrue(history.getOffset() >= 30);
        assertTrue(SPUtils.getInstance(activity).getBoolean(SPUtils.IS_PLAY, false));

        click(activity.findViewById(R.id.btn_play));
        until(player::isPlaying);
        click(activity.findViewById(R.id.iv_play_next));
        until(() -> player.getCurrentPosition() == 2);
        click(activity.findViewById(R.id.iv_play_prev));
        until(() -> player.getCurrentPosition() == 1);
    }
}
