// The player service's interface: PlayerService implements it; the players bind to it.
package com.android.vending.billing;

interface IPlayerService {
    void playSection(int number, int offset, int bookId);
    void playDownloadSection(int number, int sectionId, boolean is_free);
    void playSecondSection();
    void playLive();
    void playEvent(String url);
    void play(int offset);
    void pause();
    int getDuration();
    int getSeekPosition();
    int getCurrentPosition();
    int getCurrentLivePosition();
    String getSectionTitle();
    boolean isPlaying();
    void next();
    void pre();
    void seekTo(int msec);
    void replay();
    int getTotalSectionSize();
    void clearData();
    void clearAndRefreshData();
}
